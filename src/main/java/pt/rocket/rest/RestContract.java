/*
 * Constants shared by the REST layer: intent extra keys, the basic-auth switch and credentials
 * read by HttpClientManager, and int codes for request state and HTTP method.
 */
package pt.rocket.rest;

public interface RestContract {

    String INTENT_REST_URL = "restUrl";

    String INTENT_REST_METHOD = "method";

    String INTENT_REST_MESSENGER = "messenger";

    String INTENT_CONTENT_VALUE = "contentValues";

    String INTENT_RESPONSE = "response";

    String INTENT_ID = "id";

    boolean USE_AUTHENTICATION = true;

    String AUTHENTICATION_USER = "YOUR_API_USER";

    String AUTHENTICATION_PASS = "YOUR_API_PASSWORD";

    int STATE_PENDING = 0;

    int STATE_COMPLETED = 1;

    int STATE_ERROR = 2;

    int METHOD_GET = 0;

    int METHOD_POST = 1;

    int METHOD_PUT = 2;

    int METHOD_DELETE = 3;
}
