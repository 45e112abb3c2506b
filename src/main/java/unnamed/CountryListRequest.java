/*
 * Downloads the list of countries from a URL that the hellofood.countries.url system property can
 * override. Environment, platform, version and brand are added as query parameters. parseBody
 * decodes the body itself instead of relying on the parent's parse, sorts the countries and wraps
 * them with cache data from the headers.
 */
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.Country;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.LoadingEvents.LoadingListener;

public class CountryListRequest extends ApiRequest<ArrayList<Country>> {
    public CountryListRequest(LoadingListener localeHost, ResponseListener<ArrayList<Country>> responseListener) {
        super(0,
                String.format(System.getProperty("hellofood.countries.url", "https://api.delivery-service.example/configuration/getmobilecountries") + "?environment=%1$s&platform=android&version=%2$s&brand=%3$s",
                        "live", "5.0", "samplebrand"),
                null,
                responseListener,
                localeHost,
                new TypeToken<ArrayList<Country>>() {
                }.getType());
    }

    @Override
    protected NetworkResponse<ArrayList<Country>> parseBody(RawResponse response) {
        // Error statuses become an ApiErrorResponse before any decoding is tried.
        if (ResponseStatusChecker.isErrorResponse(response)) {
            return NetworkResponse.error(new ApiErrorResponse(response));
        }
        try {
            // The charset comes from the response headers via HttpHeaderParser. An unknown charset
            // name raises UnsupportedEncodingException, which is returned as a ParseError.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            ArrayList<Country> countryList = fromJsonData(json);
            // Sorted by Country's natural order before delivery.
            Collections.sort(countryList);
            return NetworkResponse.success(countryList,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return NetworkResponse.error(new ParseError(e));
        }
    }

    @Override
    protected ApiRequest<ArrayList<Country>> newInstance() {
        return new CountryListRequest(localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_COUNTRIES_LOADING;
    }
}
