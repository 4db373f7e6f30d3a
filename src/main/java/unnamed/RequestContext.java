/*
 * A format as a SABR request names it: itag, last-modified time and xtags.
 */
package unnamed;

public final class RequestContext {
    public final int itag;
    public final long lastModified;
    public final String xtags;

    public RequestContext(int itag, long lastModified, String xtags) {
        this.itag = itag;
        this.lastModified = lastModified;
        this.xtags = xtags;
    }
}
