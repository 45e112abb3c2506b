// Stand-in for the crash-reporting service's logger: keeps the last log lines and caught
// exceptions in memory and in logcat, sends nothing.
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CrashReporter {
    private static final int MAX_LINES = 100;
    private static final List<String> lines = new ArrayList<String>();

    public static void log(String message) {
        log("CrashReporter", message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
        keep(tag + ": " + message);
    }

    public static void logException(Throwable throwable) {
        Log.w("CrashReporter", throwable);
        keep(throwable.toString());
    }

    public static synchronized List<String> getLines() {
        return new ArrayList<String>(lines);
    }

    private static synchronized void keep(String line) {
        if (lines.size() == MAX_LINES) {
            lines.remove(0);
        }
        lines.add(line);
    }
}
