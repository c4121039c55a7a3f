/*
 * String checks; isEmpty does not trim, so " " counts as non-empty.
 */
package com.zenmeza.qcst.Utils;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Emoji are surrogate pairs or fall in the Misc Symbols / Dingbats block.
     */
    public static boolean containsEmoji(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Any surrogate half matches, so every character outside the Basic Multilingual Plane
            // is treated as emoji; U+2600, for example, matches the range test.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }
}
