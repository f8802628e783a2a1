package de.daldazo.servicenative.content;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Initials of Chinese characters in Hanyu Pinyin, used to sort and index the Chinese phrases.
 */
public class Pinyin {

    /**
     * @return the upper case first letter of the character's Pinyin reading, or the character itself
     *         when it is not a Chinese character
     */
    public static char pinyinFirstLetter(char c) {
        String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
        if (readings == null || readings.length == 0 || readings[0].length() == 0) {
            return c;
        }
        return Character.toUpperCase(readings[0].charAt(0));
    }
}
