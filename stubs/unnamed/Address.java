// Stand-in for OkHttp's Address as the vendored RouteSelector reads it: called members only (dead path).
package unnamed;

import java.net.ProxySelector;

public final class Address {
    public HttpUrl url;
    public ProxySelector proxySelector;
}
