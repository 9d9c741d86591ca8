// Stand-in for Anuke's Arc UI framework (not served by Maven Central): logging through a replaceable handler, written from how ArcTools calls it.
package arc.util;

public final class Log {
    /** Receives every message; the default prints "[I] text" to stdout, errors to stderr. */
    public static LogHandler logger = (level, text) -> {
        String line = "[" + Character.toUpperCase(level.name().charAt(0)) + "] " + removeColors(text);
        if (level == LogLevel.err) System.err.println(line);
        else System.out.println(line);
    };

    public static void info(String text) {
        logger.log(LogLevel.info, text);
    }

    public static void err(String text, Throwable error) {
        logger.log(LogLevel.err, text + ": " + Strings.getStackTrace(error));
    }

    /** Strips Arc's color markup such as "&lr", "&fr" or "&y". */
    public static String removeColors(String text) {
        return text.replaceAll("&(l[rgybmcw]|f[rbiu]|bk|[rgybmcwd])", "");
    }

    public enum LogLevel {
        debug, info, warn, err
    }

    public interface LogHandler {
        void log(LogLevel level, String text);
    }
}
