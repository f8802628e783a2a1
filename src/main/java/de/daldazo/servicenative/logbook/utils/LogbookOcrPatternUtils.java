package de.daldazo.servicenative.logbook.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This utility class provides methods to retrieve information from OCR texts.
 */
public class LogbookOcrPatternUtils {

    /**
     * Tries to find the date within a given description.
     * 
     * @param desc The receipt description.
     * 
     * @return The date or null.
     */
    public static String getDate(String desc) {
        // Matches dd.MM.yyyy, dd.MM.yy or yyyy-MM-dd, and the first match in the text wins. The
        // four-digit year is tried first, so "01.02.2023" yields the full date rather than
        // "01.02.20".
        Pattern pattern = Pattern.compile("(\\d{2}\\.\\d{2}\\.(\\d{4}|\\d{2}))|(\\d{4}-\\d{2}-\\d{2})");
        Matcher matcher = pattern.matcher(desc);
        
        String date = null;
        if (matcher.find()) {
            date = matcher.group(0);
        }
        
        return date;
    }
    
    /**
     * Tries to find the time within a given description.
     * 
     * @param desc The receipt description.
     * 
     * @return The time or null.
     */
    public static String getTime(String desc) {
        // Matches hh:mm with optional :ss and takes the first match. Only the digit shape is
        // checked, not hour or minute ranges.
        Pattern pattern = Pattern.compile("\\d{2}:\\d{2}(:\\d{2})?");
        Matcher matcher = pattern.matcher(desc);

        String time = null;
        if (matcher.find()) {
            time = matcher.group(0);
        }
        
        return time;
    }

    /**
     * Tries to find the price per liter within a given description.
     * 
     * @param desc The receipt description.
     * 
     * @return The price per liter or null.
     */
    public static String getPricePerLiter(String desc) {
        // One digit, a separator and three decimals, with whitespace on both sides, e.g. " 1,799 "
        // becomes "1.799".
        Pattern pattern = Pattern.compile("\\s\\d[\\.,]\\d{3}\\s");
        Matcher matcher = pattern.matcher(desc);
        
        String price = null;
        // Keeps the last match, unlike the date and time lookups, which keep the first.
        while (matcher.find()) {
            price = matcher.group(); 
        }
        
        if (price != null) {
            price = price.replaceAll("\\s", "").replace(",", ".");
        }
        
        return price;
    }

    /**
     * Tries to find the fueled liter within a given description.
     * 
     * @param desc The receipt description.
     * 
     * @return The liter or null.
     */
    public static String getLiter(String desc) {
        // The leading \s belongs only to the first alternative and the trailing \s only to the
        // second.
        Pattern pattern = Pattern.compile("\\s(\\d{1,3}[\\.,]\\d{2} (Liter|LITER|1))|((Liter|LITER|1) \\d{1,3}[\\.,]\\d{2})\\s");
        Matcher matcher = pattern.matcher(desc);
        String liter = null;
        if (matcher.find()) {
            liter = matcher.group(0);
        }
        
        if (liter != null) {
            // The "1" token is removed before the spaces are stripped so it cannot merge into the
            // number. For example, " 42,50 1" becomes "42,50" and then "42.50", where merging
            // would have given "42,501".
            liter = liter.trim().replaceFirst("^1 | 1$", "").replaceAll("\\s", "").replace("Liter", "").replace("LITER", "").replace(",", ".");
            // Keeps at most 5 characters, so "123.45" becomes "123.4" and "42.50" is unchanged.
            liter = liter.substring(0, Math.min(5, liter.length()));
        }
                
        return liter;
    }
}
