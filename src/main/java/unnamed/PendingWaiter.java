/*
 * One request waiting for the page's answer (NativeVideoBridge.licensed): the answer's bytes, or
 * unavailable when the page said "!", and the latch the requester waits on.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

public final class PendingWaiter {
    public final CountDownLatch latch = new CountDownLatch(1);
    public volatile boolean unavailable;
    public volatile byte[] data;
}
