// Stands in for Volley's com.android.volley.toolbox.HttpHeaderParser: parseCharset and
// parseCacheHeaders are Volley's own.
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;

public class CacheHeaderParser extends HttpHeaderParser {
}
