/*
 * Blank checks and an input filter that accepts only letters, digits, whitespace, printable ASCII
 * and punctuation, rejecting other symbols such as emoji.
 */
package com.obrira.kuke.core.utils;

/**
 * 字符串工具
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * null 或只含空白字符
     */
    public static boolean isBlank(String str) {
        // trim removes only characters up to U+0020, so a string of full-width spaces (U+3000) is
        // not blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 检查输入是否只含正常字符: 文字、数字、空白、标点和可见的 ASCII 字符; 表情和其他特殊符号不允许
     */
    public static boolean checkNormalWord(String str) {
        // Null passes, as does the empty string.
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); ) {
            // Walks by code point, so an emoji stored as a surrogate pair is checked as one
            // character.
            int cp = str.codePointAt(i);
            i += Character.charCount(cp);
            // Printable ASCII, any Unicode letter or digit (Chinese characters included) and
            // whitespace such as tab pass at once.
            if ((cp >= 0x20 && cp <= 0x7E) || Character.isLetterOrDigit(cp) || Character.isWhitespace(cp)) {
                continue;
            }
            // Other characters pass only in a Unicode punctuation category, such as "，" or "《";
            // currency and other symbols, emoji and control characters like U+0000 fail.
            switch (Character.getType(cp)) {
                case Character.CONNECTOR_PUNCTUATION:
                case Character.DASH_PUNCTUATION:
                case Character.START_PUNCTUATION:
                case Character.END_PUNCTUATION:
                case Character.INITIAL_QUOTE_PUNCTUATION:
                case Character.FINAL_QUOTE_PUNCTUATION:
                case Character.OTHER_PUNCTUATION:
                    continue;
                default:
                    return false;
            }
        }
        return true;
    }
}
