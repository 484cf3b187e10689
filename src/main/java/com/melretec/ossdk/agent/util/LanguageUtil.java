/*
 * Holds the selected language tag in a static field, starting with the first entry of TAGS.
 */
package com.melretec.ossdk.agent.util;

/**
 * The language the game chose with switchLanguage, as the tag the user-centre menu takes.
 */
public class LanguageUtil {
    /** switchLanguage's values are indexes into this list. */
    private static final String[] TAGS = {"en", "zh-TW", "zh-CN", "th", "vi", "ko", "ja"};
    private static String language = TAGS[0];

    public static void setLanguage(int local) {
        // An index out of range, such as -1 or 7, is ignored and the previous tag stays. An index
        // of 1 gives "zh-TW".
        if (local >= 0 && local < TAGS.length) {
            language = TAGS[local];
        }
    }

    public static String getLanguage() {
        return language;
    }
}
