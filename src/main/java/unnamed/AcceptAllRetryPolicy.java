/*
 * Request filter whose apply returns true, so it matches every request it is given.
 */
package unnamed;

public class AcceptAllRetryPolicy implements ImageRequestQueue.RequestFilter {
    @Override
    public boolean apply(Request<?> request) {
        return true;
    }
}
