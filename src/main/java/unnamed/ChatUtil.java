/*
 * Turns color markup into chat color codes and formats numbers and enum-style names for display.
 * Each method is static and stateless. Text goes through two hex-color passes and then the
 * standard '&' code translation, and the number methods share Locale.US so the separators come out
 * the same on any server locale.
 */
package unnamed;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

public class ChatUtil {

    /**
     * Matches "&#RRGGBB", with exactly six hex digits captured in group 1.
     */
    private static final Pattern hexPattern = Pattern.compile("&#([A-Fa-f0-9]{6})");
    /**
     * Matches "<#RRGGBB>", a second hex syntax that is resolved by its own pass after the first
     * one.
     */
    private static final Pattern legacyPattern = Pattern.compile("<#([A-Fa-f0-9]{6})>");

    public static String colorize(String text) {
        // Returns null or empty input unchanged, so callers can pass config values that may be
        // missing.
        if(text == null || text.isEmpty()) return text;
        Matcher matcher = hexPattern.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while(matcher.find()) {
            // Swaps each match for the hex ChatColor built from "#" plus the captured digits.
            matcher.appendReplacement(buffer, ChatColor.of("#" + matcher.group(1)).toString());
        }

        matcher.appendTail(buffer);
        String hexed = buffer.toString();
        // This pass runs on the output of the first, so both syntaxes can appear in one string.
        Matcher legacyMatcher = legacyPattern.matcher(hexed);
        StringBuffer legacyBuffer = new StringBuffer();
        while(legacyMatcher.find()) {
            legacyMatcher.appendReplacement(
                    legacyBuffer,
                    ChatColor.of(
                            "#" + legacyMatcher.group(1)
                    ).toString()
            );
        }

        legacyMatcher.appendTail(legacyBuffer);

        // Runs last, converting the remaining '&' codes such as "&a" or "&l".
        return ChatColor.translateAlternateColorCodes('&', legacyBuffer.toString());
    }

    public static String formatLong(long number) {
        // Example: 1234567 formats as "1,234,567" and becomes "1.234.567".
        return String.format(Locale.US, "%,d", number).replace(',', '.');
    }
    
    public static String formatNumber(double number) {
        // Whole values take the grouped integer path, so 2500.0 gives "2.500".
        if (number == (long) number) {
            return String.format(Locale.US, "%,d", (long) number).replace(',', '.');
        }
        // Other values keep two decimals with no grouping, so 1234.5 gives "1234.50".
        return String.format(Locale.US, "%.2f", number).replace(',', '.');
    }

    public static String formatCompact(double value) {
        if (value < 1000) {
            // Below 1000 the fraction is truncated, so 999.9 gives "999".
            return String.valueOf((int) value);
        }

        // This is the floor of log base 1000: 1500 gives 1, and 2,000,000 gives 2.
        int exp = (int) (Math.log(value) / Math.log(1000));
        // Example: 999,960 gives exp 1, and 999.96 is at least 999.95, so exp becomes 2 and the
        // output is "1.0M". The exp < 6 guard keeps the index inside the six suffix letters.
        if (exp < 6 && value / Math.pow(1000, exp) >= 999.95) exp++; // would round to 1000.0 of the smaller unit
        char suffix = "kMBTPE".charAt(exp - 1);

        double scaled = value / Math.pow(1000, exp);

        // Example: 1500 gives 1.5 with 'k', so the output is "1.5k".
        return String.format(Locale.US, "%.1f%c", scaled, suffix).replace(',', '.');
    }

    public static String toTitleCase(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }

        // Splits on underscores, so "DIAMOND_SWORD" becomes "Diamond Sword".
        String[] words = str.split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            // Empty pieces from doubled or edge underscores are skipped.
            if(w.length() > 0) {
                sb.append(Character.toUpperCase(w.charAt(0)))
                        .append(w.substring(1).toLowerCase())
                        .append(" ");
                
            }
        }
        // The trim removes the space appended after the last word.
        return sb.toString().trim();
    }
}
