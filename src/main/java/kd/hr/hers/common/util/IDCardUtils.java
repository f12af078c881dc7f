/*
 * Validates a mainland resident ID number. An 18-character number needs 17 digits, a real birth
 * date that is not in the future, and a matching check character; a 15-digit number needs only a
 * valid birth date. checkIDCard normalises the input and passes the date test to isDate.
 */
package kd.hr.hers.common.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * 身份证号校验（公民身份号码：18位含校验码，或旧的15位）
 */
public class IDCardUtils {

    /**
     * 前17位的加权因子
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 加权和模11对应的校验码
     */
    private static final String CHECK_CODES = "10X98765432";

    private IDCardUtils() {
    }

    /**
     * 校验身份证号：18位时前17位为数字、出生日期有效、末位校验码正确；15位时全为数字且出生日期有效
     *
     * @param idCard 身份证号
     * @return 是否有效
     */
    public static boolean checkIDCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Trimming and upper-casing let surrounding spaces or a lowercase x at the end pass.
        String id = idCard.trim().toUpperCase();
        if (id.matches("\\d{15}")) {
            // Old 15-digit numbers hold a two-digit year at positions 6 to 11, so 19 is put in
            // front; for example, 800101 becomes 19800101.
            return isDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[0-9X]") || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The remainder indexes CHECK_CODES; for example, a remainder of 2 requires X as the last
        // character.
        return CHECK_CODES.charAt(sum % 11) == id.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        try {
            LocalDate date = LocalDate.parse(yyyyMMdd, DateTimeFormatter.ofPattern("uuuuMMdd")
                    .withResolverStyle(ResolverStyle.STRICT));
            // STRICT with uuuu rejects dates such as 20230230, and a birth date after today fails.
            return !date.isAfter(LocalDate.now());
        } catch (DateTimeParseException e) {
            return false;
        }
    }
}
