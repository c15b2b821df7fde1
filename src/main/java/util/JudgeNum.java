package util;

/**
 * 数字格式判断
 */

public class JudgeNum {
    /**
     * True for an optionally signed run of ASCII digits that fits in an int, such as "12", "-3"
     * or "+7", so Integer.valueOf never throws on it. False for null, "", "1.5", "12a" and
     * values out of int range.
     */
    public static boolean isInteger(String str) {
        if (str == null || !str.matches("[-+]?[0-9]+")) {
            return false;
        }
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for a decimal with a point and digits on both sides, optionally signed, such as
     * "1.5" or "-0.25". Whole numbers such as "3" are false here, so callers that accept both
     * also ask isInteger. False for null, "", "1.", ".5", "1e3" and "NaN".
     */
    public static boolean isDouble(String str) {
        return str != null && str.matches("[-+]?[0-9]+\\.[0-9]+");
    }
}
