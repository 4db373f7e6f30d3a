/*
 * Builds the list of proxies to try for an address's URL and reports whether any route candidates
 * remain. The constructor resolves proxies once. A URI with no host gets only a direct connection.
 * Otherwise the address's ProxySelector is asked, and a null or empty answer also falls back to a
 * single direct entry. nextProxyIndex starts at 0, and failedRoutes starts empty.
 */
package unnamed;

import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RouteSelector {
    public final Address address;
    public final TypedHolder routeDatabase;
    public final Exchange call;
    public final boolean fastFallback;

    public List proxies;
    public int nextProxyIndex;
    public List socketAddresses;
    public final ArrayList failedRoutes;

    public RouteSelector(Address address, TypedHolder routeDatabase, Exchange call, boolean fastFallback) {
        this.address = address;
        this.routeDatabase = routeDatabase;
        this.call = call;
        this.fastFallback = fastFallback;
        socketAddresses = this.proxies = Collections.emptyList();
        this.failedRoutes = new ArrayList();
        HttpUrl url = address.url;
        URI uri = url.uri();
        List list;
        // A URL without a host is reached without a proxy.
        if (uri.getHost() == null) {
            list = Durations.asList(new Proxy[]{Proxy.NO_PROXY});
        } else {
            List<Proxy> selected = address.proxySelector.select(uri);
            list = selected != null && !selected.isEmpty()
                    ? Durations.toImmutableList(selected)
                    : Durations.asList(new Proxy[]{Proxy.NO_PROXY});
        }
        this.proxies = list;
        this.nextProxyIndex = 0;
    }

    public final boolean hasNext() {
        // Candidates remain while some proxy at or after nextProxyIndex is unused, or while any
        // failed route has been recorded.
        return this.nextProxyIndex < this.proxies.size() || !this.failedRoutes.isEmpty();
    }
}
