/* Stand-in for the handheld scanner SDK's string helpers, as this app calls them. */
package com.rscja.utility;

public class StringUtility {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static int string2Int(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
