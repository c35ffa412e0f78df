/*
 * A null-or-empty test in which whitespace-only strings count as non-empty.
 */
package cn.renlario.aonicardv.util;

public class StringUtils {
    public static boolean isEmptyOrNull(String str) {
        return str == null || str.length() == 0;
    }
}
