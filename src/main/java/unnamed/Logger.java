/*
 * Forwards messages from logMessage to CrashReporter, once without the tag and once with it.
 */
package unnamed;

public class Logger {
    public static void logMessage(String logTag, String message) {
                CrashReporter.log(message);
                CrashReporter.log(logTag, message);
        }

    public static void logWarning(String logTag, String message) {
    }

    public static void logError(String logTag, String message) {
    }


    public static void logVerbose(String logTag, String message) {
    }
    public static void logSimple(String message) {
    }
}
