// Stand-in for Anuke's Arc UI framework (not served by Maven Central): string and number formatting helpers, written from how ArcTools calls it.
package arc.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Strings {
    /** The value with exactly this many decimals, e.g. fixed(1.5f, 2) is "1.50". */
    public static String fixed(float value, int decimals) {
        if (!Float.isFinite(value)) return String.valueOf(value);
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** Like fixed, without trailing zeros, e.g. autoFixed(1.5f, 2) is "1.5" and autoFixed(2f, 2) is "2". */
    public static String autoFixed(float value, int decimals) {
        String text = fixed(value, decimals);
        if (text.indexOf('.') < 0) return text;
        text = text.replaceAll("0+$", "");
        text = text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
        return text.equals("-0") ? "0" : text;
    }

    public static boolean canParseInt(String text) {
        try {
            Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    public static boolean canParseFloat(String text) {
        try {
            Float.parseFloat(text.trim());
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /** Integer.MIN_VALUE when the text is not an integer. */
    public static int parseInt(String text) {
        return canParseInt(text) ? Integer.parseInt(text.trim()) : Integer.MIN_VALUE;
    }

    public static float parseFloat(String text, float fallback) {
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    public static String getStackTrace(Throwable error) {
        StringWriter out = new StringWriter();
        error.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
