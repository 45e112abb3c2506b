/*
 * Loads Roboto font files from the app assets for the numeric styles 0 to 5 and caches each
 * Typeface in a static map, locking on that map. An unknown type caches null, so later calls for
 * it return null without trying again. A load failure returns null without caching, so the next
 * call retries.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    public static final HashMap<Integer, Typeface> typefaces = new HashMap<Integer, Typeface>();

    public static Typeface getTypeface(Context context, final int type) {
        Typeface tc = null;

        synchronized (typefaces) {
            if (!typefaces.containsKey(type)) {
                try {
                    if (type == 0) {
                        tc = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                    } else if (type == 1) {
                        tc = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                    } else if (type == 2) {
                        tc = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                    } else if (type == 3) {
                        tc = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
                    } else if (type == 4) {
                        tc = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
                    } else if (type == 5) {
                        tc = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light-Italic.ttf");
                    }

                    // Also runs for unknown types, where tc is still null. containsKey then treats
                    // that type as cached.
                    typefaces.put(type, tc);
                } catch (Exception e) {
                    return null;
                }
            }

            tc = typefaces.get(type);
        }

        return tc;
    }
}
