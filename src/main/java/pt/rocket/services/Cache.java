/*
 * Size-capped map from request parameter maps to API results, letting services reuse a response
 * for parameters already seen.
 */
package pt.rocket.services;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Cache<T> extends LinkedHashMap<HashMap<String, String>, T> {

	private static final long serialVersionUID = -2223860122224023626L;
	private static final int MAX_ENTRIES = 5;
        
        public Cache() {
            super(MAX_ENTRIES,1.1f,true);
        }
        
        public Cache(int initialCapacity) {
            super(initialCapacity,1.1f,true);
        }
        
        public Cache(int initialCapacity, float loadFactor) {
            super(initialCapacity,loadFactor,true);
        }
        
        public Cache(int initialCapacity, float loadFactor, boolean accessOrder) {
            super(initialCapacity,loadFactor, accessOrder);
        }
        
        
    @Override
    protected boolean removeEldestEntry(Map.Entry<HashMap<String, String>, T> eldest) {
        // Runs after each put: once a sixth entry arrives the eldest is dropped, which with access
        // order is the key least recently read or written.
        return size() > MAX_ENTRIES;
    }

}
