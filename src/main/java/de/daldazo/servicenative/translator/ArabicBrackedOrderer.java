package de.daldazo.servicenative.translator;

/**
 * Helper util method to reverse the order or Arabic characters for brackets.
 */
public class ArabicBrackedOrderer {

    /**
     * Reverse the order of an Arabic bracket.
     * @param original The String to be reversed.
     * @param code     The language code of the original String.
     * @return         The reversed (or unchanged) String.
     */
    public static String reorder(String original, String code) {

        // Arabic brackets
        if ("ar".equals(code) && original != null && original.length() > 1 && original.charAt(0) == '(')
            return original.substring(1) + ")";
        // Standard case
        else
            return original;
    }
}
