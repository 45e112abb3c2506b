// Stands in for Volley's com.android.volley.toolbox.HurlStack (HTTP over HttpURLConnection).
package unnamed;

import com.android.volley.toolbox.HurlStack;

public class NetworkStack extends HurlStack {
}
