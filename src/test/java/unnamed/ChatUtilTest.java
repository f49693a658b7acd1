/*
 * Checks ChatUtil's conversion of both hex forms and & codes, its number formats under several
 * default locales, and the title-casing of enum-style names.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ChatUtilTest {

    @Test
    void colorizeTurnsBothHexFormsAndAmpersandCodesIntoColourCodes() {
        assertEquals("§x§0§0§f§9§8§6$5", ChatUtil.colorize("&#00f986$5"));
        assertEquals("§x§f§f§0§0§0§0Hot", ChatUtil.colorize("<#ff0000>Hot"));
        assertEquals("§aDone §lnow", ChatUtil.colorize("&aDone &lnow"));
    }

    @Test
    void numbersReadTheSameWhateverTheLocale() {
        // The default locale is saved and restored in finally, so the change cannot leak into
        // other tests even when an assertion fails.
        Locale original = Locale.getDefault();
        try {
            for (Locale locale : new Locale[] {Locale.US, Locale.GERMANY, Locale.FRANCE}) {
                Locale.setDefault(locale);
                assertEquals("1.234.567", ChatUtil.formatLong(1234567));
                assertEquals("1.234.567", ChatUtil.formatNumber(1234567));
                // Whole values get dot grouping and no decimals, while a fraction keeps two
                // decimals.
                assertEquals("2.50", ChatUtil.formatNumber(2.5));
                // Compact form keeps one decimal from a thousand up: 1500 gives 1.5k and 2,000,000
                // gives 2.0M. Below a thousand the plain number is used.
                assertEquals("1.5k", ChatUtil.formatCompact(1500));
                assertEquals("2.0M", ChatUtil.formatCompact(2_000_000));
                assertEquals("999", ChatUtil.formatCompact(999));
            }
        } finally {
            Locale.setDefault(original);
        }
    }

    @Test
    void titleCaseOfAMaterialName() {
        assertEquals("Gold Ingot", ChatUtil.toTitleCase("GOLD_INGOT"));
        assertEquals("Ores", ChatUtil.toTitleCase("ores"));
    }
}
