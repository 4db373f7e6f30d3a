/*
 * The headers of an HTTP answer.
 */
package unnamed;

import java.util.TreeMap;

public final class ResponseHeaders {
    public final okhttp3.Headers headers;

    public ResponseHeaders(okhttp3.Headers headers) {
        this.headers = headers;
    }

    public String get(String name) {
        return headers.get(name);
    }

    /** Every header with all its values, keyed without regard to case. */
    public TreeMap toMultimap() {
        TreeMap map = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        map.putAll(headers.toMultimap());
        return map;
    }
}
