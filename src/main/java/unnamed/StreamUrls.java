/*
 * Marks googlevideo hosts as blocked after a failed request and steers later URLs to the other
 * hosts listed in the URL's mn parameter. handleThrottleError records a block for the failing host
 * in the shared blockedHosts map and wraps the error in a ThrottleException when another listed
 * host is still usable. rewriteUrl reads the same map to swap the host label and rr slot number of
 * a URL. Both methods go through collectHosts and lock on the class while they read or change the
 * map. The static block builds one HTTP/1.1 client with 4-second timeouts, a protobuf media type
 * and a cached thread pool, which newCall and cancelCall use.
 */
package unnamed;

import android.net.Uri;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Protocol;

public abstract class StreamUrls {
    public static final Pattern GOOGLEVIDEO_URL_PATTERN = Pattern.compile("^(https?://)([a-z0-9]+)---([a-z0-9-]+)\\.googlevideo\\.com(/.*)$", Pattern.CASE_INSENSITIVE);
    /**
     * Captures the raw, still URL-encoded mn value up to the next "&". collectHosts decodes it and
     * splits it on commas.
     */
    public static final Pattern MN_PARAM_PATTERN = Pattern.compile("[?&]mn=([^&]*)");
    /**
     * Accepts a single DNS-style label, so entries that are empty or contain dots are skipped by
     * collectHosts.
     */
    public static final Pattern HOST_LABEL_PATTERN = Pattern.compile("^[a-z0-9-]+$", Pattern.CASE_INSENSITIVE);
    // Host label -> {time the block started, time the block ends}
    public static final HashMap<String, long[]> blockedHosts = new HashMap<>();
    /**
     * These three are assigned only once, at the end of the static block.
     */
    public static final CallFactory client;
    public static final MediaTypes PROTOBUF_MEDIA_TYPE;
    public static final ExecutorService executor;

    static {
        HttpClientBuilder builder = new HttpClientBuilder();
        builder.connectTimeoutMillis = Durations.checkDuration(4000L);
        builder.readTimeoutMillis = Durations.checkDuration(4000L);
        builder.retryOnConnectionFailure = true;
        Protocol h1 = Protocol.HTTP_1_1;
        List<Protocol> protocols = new ArrayList<>(Collections.singletonList(h1));
        Protocol h2 = Protocol.H2_PRIOR_KNOWLEDGE;
        CallFactory callFactory = null;
        MediaTypes protobufMediaType = null;
        ExecutorService pool = null;
        // The list holds only HTTP/1.1, so these checks fall through to the last branch, which
        // builds the client, media type and pool.
        if (protocols.contains(h2) || protocols.contains(h1)) {
            if (protocols.contains(h2) && protocols.size() > 1) {
                Lists.validate(protocols, "protocols containing h2_prior_knowledge cannot use other protocols: ");
            } else if (protocols.contains(Protocol.HTTP_1_0)) {
                Lists.validate(protocols, "protocols must not contain http/1.0: ");
            } else if (protocols.contains(null)) {
                Preconditions.require("protocols must not contain null");
            } else {
                protocols.remove(Protocol.SPDY_3);
                if (!protocols.equals(builder.protocols)) {
                    builder.routeDatabase = null;
                }
                builder.protocols = Collections.unmodifiableList(protocols);
                ClientSetting spec = ClientSetting.INSTANCE;
                if (spec != builder.clientSetting) {
                    builder.routeDatabase = null;
                }
                builder.clientSetting = spec;
                callFactory = new CallFactory(builder);
                protobufMediaType = Logs.parse("application/x-protobuf");
                pool = Executors.newCachedThreadPool();
            }
        } else {
            Lists.validate(protocols, "protocols must contain h2_prior_knowledge or http/1.1: ");
        }
        client = callFactory;
        PROTOBUF_MEDIA_TYPE = protobufMediaType;
        executor = pool;
    }

    /**
     * Walks the cause chain from the given throwable and returns the first link that is an
     * instance of type, or null when none is.
     */
    public static Throwable findCause(Throwable throwable, Class type) {
        while (throwable != null) {
            if (type.isInstance(throwable)) return (Throwable) type.cast(throwable);
            throwable = throwable.getCause();
        }
        return null;
    }

    /**
     * Returns the error unchanged in these cases: it is already a ThrottleException, it has a
     * FatalException cause, it is an interruption that is not a timeout, it is a timeout while
     * countTimeouts is false, or the URL's host is not in its mn list. Otherwise it blocks the
     * host, for 30 minutes after a timeout or 2 minutes otherwise. For example, with mn=a,b and a
     * failing on a, if b has no entry the result is a ThrottleException.
     */
    public static IOException handleThrottleError(String url, IOException error, boolean countTimeouts) {
        if (error instanceof ThrottleException) return error;
        if (StreamUrls.findCause(error, FatalException.class) != null) return error;
        SocketTimeoutException socketTimeoutException = (SocketTimeoutException) StreamUrls.findCause(error, SocketTimeoutException.class);
        // An interruption that is not a timeout does not count against the host
        if (socketTimeoutException == null && StreamUrls.findCause(error, InterruptedIOException.class) != null) return error;
        if (socketTimeoutException != null && !countTimeouts) return error;
        boolean timedOut = socketTimeoutException != null;
        synchronized (StreamUrls.class) {
            ArrayList<HostSlot> hosts = new ArrayList<>();
            int slot = StreamUrls.collectHosts(StreamUrls.GOOGLEVIDEO_URL_PATTERN.matcher(url), url, hosts);
            if (slot < 0) {
                return error;
            }
            // elapsedRealtime counts from boot and ignores wall-clock changes, so block deadlines
            // stay valid if the clock is reset.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long blockedUntil = elapsedRealtime + (timedOut ? 1800000L : 120000L);
            // Overwrites any earlier entry, which restarts both the start time and the deadline
            // for that host.
            StreamUrls.blockedHosts.put(hosts.get(slot).host, new long[]{elapsedRealtime, blockedUntil});
            // Another host is usable if it is not blocked or its block has run out
            for (HostSlot hostSlot : hosts) {
                long[] entry = StreamUrls.blockedHosts.get(hostSlot.host);
                boolean blocked;
                // Expired entries are removed here as a side effect, so the map does not keep
                // stale blocks.
                if (entry != null && entry[1] <= elapsedRealtime) {
                    StreamUrls.blockedHosts.remove(hostSlot.host);
                    blocked = false;
                } else {
                    blocked = entry != null;
                }
                if (!blocked) {
                    return new ThrottleException("network: the next one", error);
                }
            }
            return error;
        }
    }

    /**
     * Calls matches() on the caller's matcher, so afterwards its groups can be read by rewriteUrl.
     * Returns -1 when the URL does not match or has no mn parameter. Skipped entries keep their
     * 1-based slot number: "a,b.c,d" gives [(1,a),(3,d)], and a URL on d returns index 1. If a
     * label appears twice, the last occurrence wins.
     */
    public static int collectHosts(Matcher matcher, String url, ArrayList<HostSlot> hosts) {
        Matcher mnMatcher = MN_PARAM_PATTERN.matcher(url);
        if (!matcher.matches()) return -1;
        if (!mnMatcher.find()) return -1;
        String[] hostSlots = Uri.decode(mnMatcher.group(1)).split(",");
        int slot = -1;
        for (int i = 0; i < hostSlots.length; ++i) {
            Matcher labelMatcher = HOST_LABEL_PATTERN.matcher(hostSlots[i]);
            if (!labelMatcher.matches()) continue;
            if (hostSlots[i].equals(matcher.group(3))) {
                slot = hosts.size();
            }
            hosts.add(new HostSlot(i + 1, hostSlots[i]));
        }
        return slot;
    }

    /**
     * Returns the input unchanged when nothing is blocked, when collectHosts finds no current
     * host, or when the current host ends up chosen.
     */
    public static synchronized String rewriteUrl(String rewriteCurrent) {
        if (StreamUrls.blockedHosts.isEmpty()) {
            return rewriteCurrent;
        }
        Matcher matcher = StreamUrls.GOOGLEVIDEO_URL_PATTERN.matcher(rewriteCurrent);
        ArrayList<HostSlot> hosts = new ArrayList<HostSlot>();
        int currentHostIndex = StreamUrls.collectHosts(matcher, rewriteCurrent, hosts);
        if (currentHostIndex < 0) return rewriteCurrent;
        long now = SystemClock.elapsedRealtime();
        int chosen = currentHostIndex;
        // Starting at the current host, take the first unblocked one; if all are blocked, the one blocked earliest
        for (int offset = 0; offset < hosts.size(); offset++) {
            int candidate = (currentHostIndex + offset) % hosts.size();
            String host = hosts.get(candidate).host;
            long[] entry = StreamUrls.blockedHosts.get(host);
            boolean blocked;
            if (entry != null && entry[1] <= now) {
                StreamUrls.blockedHosts.remove(host);
                blocked = false;
            } else {
                blocked = entry != null;
            }
            if (!blocked) {
                chosen = candidate;
                break;
            }
            // When every candidate is blocked, the one whose block started earliest wins. For
            // example, with a blocked at 100, b at 50 and c at 80, starting from a gives b.
            long[] chosenEntry = StreamUrls.blockedHosts.get(hosts.get(chosen).host);
            if (chosenEntry != null && StreamUrls.blockedHosts.get(hosts.get(candidate).host)[0] < chosenEntry[0]) {
                chosen = candidate;
            }
        }
        HostSlot slot = hosts.get(chosen);
        if (chosen != currentHostIndex) {
            // Rebuilds the host as "rr" plus the slot's mn position, so the first label of the old
            // URL (group 2) is dropped.
            return matcher.group(1) + "rr" + slot.slot + "---" + slot.host + ".googlevideo.com" + matcher.group(4);
        }
        return rewriteCurrent;
    }

    /**
     * Uses the ClientHolder long-read client when asked, and otherwise the shared client from the
     * static block.
     */
    public static Call newCall(String url, String userAgent, boolean useLongReadClient) {
        CallFactory factory = StreamUrls.client;
        if (useLongReadClient) {
            factory = ClientHolder.LONG_READ_CLIENT;
        }
        return new Call(factory, url, userAgent);
    }

    /**
     * Ignores null. Otherwise it sets the canceled flag, cancels the current exchange if there is
     * one, and when runTask is set also queues a CallTask with code 12 on the shared pool.
     */
    public static void cancelCall(HttpCall call, boolean runTask) {
        if (call == null) {
            return;
        }
        call.canceled = true;
        Exchange exchange = call.exchange;
        if (exchange != null) exchange.cancel();
        if (runTask) StreamUrls.executor.execute(new CallTask(call, (byte) 12));
    }
}
