/*
 * One usable host of a URL's mn list and its one-based position there, which rewriteUrl turns
 * into the rr slot number.
 */
package unnamed;

public final class HostSlot {
    public final int slot;
    public final String host;

    public HostSlot(int slot, String host) {
        this.slot = slot;
        this.host = host;
    }
}
