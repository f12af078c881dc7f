/*
 * Checks phone and email strings against two precompiled patterns; input is trimmed first, and
 * null always fails.
 */
package kd.hr.hers.common.util;

import java.util.regex.Pattern;

/**
 * 格式校验工具
 */
public class HERSFormatUtils {

    /**
     * 手机号码：可带国家或地区区号（如+86-），号码为1开头的11位数字
     */
    private static final Pattern PHONE = Pattern.compile("^(\\+\\d{1,4}-?)?1[3-9]\\d{9}$");

    /**
     * 邮箱：用户名@域名，域名至少两段
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

    private HERSFormatUtils() {
    }

    /**
     * 校验手机号码
     *
     * @param phone 手机号码
     * @return 是否合规
     */
    public static boolean checkPhone(String phone) {
        // For example, "+86-13812345678" and "13812345678" match, while "12345678901" fails
        // because the second digit must be 3 to 9.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /**
     * 校验邮箱
     *
     * @param email 邮箱
     * @return 是否合规
     */
    public static boolean checkEmail(String email) {
        // Surrounding spaces are ignored, but "a@b" fails because the domain needs at least one
        // dot-separated part after the first.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
