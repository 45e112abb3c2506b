/*
 * Converts between URL query strings and key-value maps. parseQueryParams returns a sorted
 * TreeMap, and it returns an empty map when parsing fails. buildQueryString percent-encodes both
 * keys and values, with spaces as %20. buildQuery encodes only the values, leaves spaces as plus
 * signs, and orders pairs by HashMap iteration.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class UrlUtils {
   /**
    * getQueryParameter returns the first, already decoded, value of a repeated name. With encoded
    * set, each value is percent-encoded again.
    */
   public static TreeMap<String, String> parseQueryParams(final String url, boolean encoded) {
      final TreeMap<String, String> params = new TreeMap<String, String>();
      try {
         final Uri uri = Uri.parse(url);
         final Set<String> names = uri.getQueryParameterNames();
         if (names != null) {
            for (String name : names) {
               String value = uri.getQueryParameter(name);
               if (encoded) {
                  value = urlEncode(value);
               }

               params.put(name, value);
            }
         }
      } catch (Exception e) {
         // pass
      }
      return params;
   }

   public static TreeMap<String, String> parseQueryParams(final String url) {
      return parseQueryParams(url, false);
   }

   public static String buildQueryString(final Map<String, String> params) {
      StringBuilder sb = new StringBuilder();
      int i = 0;
      for (Map.Entry<String, String> param : params.entrySet()) {
         // i counts the entries written, so the ampersand is only placed between pairs.
         if (i != 0) {
            sb.append('&');
         }
         sb.append(urlEncode(param.getKey()));
         sb.append('=');
         sb.append(urlEncode(param.getValue()));
         i++;
      }
      return sb.toString();
   }

   public static String urlEncode(String v) {
      String enc = null;
      try {
         if (v == null) {
            v = "";
         }
         // URLEncoder uses form encoding, for example turning a b&c into a+b%26c. The replacement
         // turns that into a%20b%26c. A null input encodes as an empty string.
         enc = URLEncoder.encode(v, "utf-8").replaceAll("\\+", "%20");
      } catch (UnsupportedEncodingException e) {
      }
      return enc;
   }

   /**
    * A null input is returned unchanged as null.
    */
   public static String urlDecode(String v) {
      if (v != null) {
         try {
            v = URLDecoder.decode(v, "utf-8");
         } catch (UnsupportedEncodingException e) {
            // pass
         }
      }
      return v;
   }

   public static String buildQuery(HashMap<String, String> hashMap) {
      String newQuery = "";
      try {
         for (String key : hashMap.keySet()) {
            if (TextUtils.isEmpty(newQuery))
               newQuery += key + "=" + URLEncoder.encode(hashMap.get(key), "UTF-8");
            else
               newQuery += "&" + key + "=" + URLEncoder.encode(hashMap.get(key), "UTF-8");
         }
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }

      return newQuery;
   }
}
