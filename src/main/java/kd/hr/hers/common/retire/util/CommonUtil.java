package kd.hr.hers.common.retire.util;

import java.util.function.Function;

/**
 * 退休公共工具
 */
public class CommonUtil {

    private CommonUtil() {
    }

    /**
     * 由一个值计算出另一个值
     *
     * @param value    值
     * @param function 计算
     * @return 计算结果
     */
    public static <T, R> R computeValue(T value, Function<T, R> function) {
        return function.apply(value);
    }
}
