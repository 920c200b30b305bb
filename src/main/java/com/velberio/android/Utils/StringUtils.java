package com.velberio.android.Utils;

import java.util.UUID;

/**
 * String helpers shared by the screens and the preferences.
 */
public class StringUtils {
    private static final String TAG = StringUtils.class.getSimpleName();

    /**
     * True for null as well as for the empty string; a string of only spaces counts as non-empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * @return a random UUID without its dashes, e.g. "3f2a9c0e7b1d4e5f8a6b2c3d4e5f6a7b"
     */
    public static String ceateDashlessUUID() {
        // Gives 32 lowercase hex characters, which is the 36-character UUID text minus its four
        // dashes.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Replaces the typographic Unicode characters of a feed text (curly quotes, dashes, ellipsis,
     * non-breaking space) with their plain equivalents, for a TextView.
     */
    public static String replaceCharactersFromUnicode(String text) {
        // The ellipsis becomes three characters, so the result can be longer than the input; text
        // must not be null.
        return text.replace('\u2018', '\'').replace('\u2019', '\'')
                .replace('\u201C', '"').replace('\u201D', '"')
                .replace('\u2013', '-').replace('\u2014', '-')
                .replace('\u00A0', ' ').replace("\u2026", "...");
    }
}
