// Stands in for the host platform's HR base layer: null-safe string helpers.
package kd.hr.hbp.common.util;

public final class HRStringUtils {
    private HRStringUtils() {
    }

    public static boolean isEmpty(String s) {
        return kd.bos.dataentity.utils.StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return kd.bos.dataentity.utils.StringUtils.equals(a, b);
    }

    public static String[] split(String s, String separator) {
        if (s == null) {
            return null;
        }
        return s.isEmpty() ? new String[0] : s.split(java.util.regex.Pattern.quote(separator));
    }

    /** Splits on one character, given by its code. */
    public static String[] split(String s, int separatorChar) {
        return split(s, String.valueOf((char) separatorChar));
    }

    public static String replace(String s, String target, String replacement) {
        return s == null || target == null || replacement == null ? s : s.replace(target, replacement);
    }

    public static String replaceIgnoreCase(String s, String target, String replacement) {
        return s == null || target == null || replacement == null ? s
                : s.replaceAll("(?i)" + java.util.regex.Pattern.quote(target),
                java.util.regex.Matcher.quoteReplacement(replacement));
    }
}
