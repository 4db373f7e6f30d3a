// Stand-in for the live stream host: numbered segments of a track by &sq=, its head in X-Head-Seqnum, 404 past it.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LiveServer implements AutoCloseable {
    private static final Pattern SQ = Pattern.compile("[?&]sq=(\\d+)");

    private final Loopback server;
    private final Map<String, List<byte[]>> tracks = new ConcurrentHashMap<>();
    /** Sequence number of each track's first segment. */
    public final int first;
    /** Every request, in order, as "path?query". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private int head;
    private boolean over;
    /** Answered instead of the segment to the next failCount requests that name one. */
    public volatile int failStatus;
    public volatile int failCount;

    public LiveServer(int first, int head) throws IOException {
        this.first = first;
        this.head = head;
        server = new Loopback(this::handle);
    }

    /** Serves the test resources /media/live/NAME0.webm, NAME1.webm, ... as the segments of track /NAME. */
    public LiveServer put(String name) throws IOException {
        List<byte[]> segments = new ArrayList<>();
        for (InputStream in; (in = LiveServer.class.getResourceAsStream("/media/live/" + name + segments.size() + ".webm")) != null; ) {
            try (InputStream s = in) {
                segments.add(s.readAllBytes());
            }
        }
        tracks.put("/" + name, segments);
        return this;
    }

    /** The track's URL, to which the client appends "&sq=N". */
    public String url(String name) {
        return server.origin() + "/" + name + "?live=1";
    }

    public synchronized void setHead(int head) {
        this.head = head;
        notifyAll();
    }

    /** Ends the stream: requests past the head are answered at once instead of held. */
    public synchronized void end() {
        over = true;
        notifyAll();
    }

    @Override
    public void close() {
        end();
        server.close();
    }

    /** A running stream holds a request past its head until the head reaches it or the stream ends. */
    synchronized int awaitHead(int sq) throws IOException {
        try {
            while (sq > head && !over) {
                wait();
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return head;
    }

    /** Segment SQ of the track at PATH ("/NAME") while the head is HEAD, or null when there is none. */
    byte[] segment(String path, int sq, int head) {
        List<byte[]> segments = tracks.get(path);
        return segments != null && sq >= first && sq <= head && sq - first < segments.size() ? segments.get(sq - first) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestURI().getPath() + "?" + query);
        Matcher m = SQ.matcher("?" + query);
        boolean named = m.find();
        int head;
        synchronized (this) {
            head = this.head;
        }
        // Without sq the answer is the head segment.
        int sq = named ? Integer.parseInt(m.group(1)) : head;
        head = awaitHead(sq);
        exchange.getResponseHeaders().set("X-Head-Seqnum", String.valueOf(head));
        // One request a connection: a kept-alive connection's next request is at times left unread by the JDK server.
        exchange.getResponseHeaders().set("Connection", "close");
        byte[] body = null;
        int status = 404;
        if (named && failCount > 0) {
            failCount--;
            status = failStatus;
        } else if ((body = segment(exchange.getRequestURI().getPath(), sq, head)) != null) {
            status = 200;
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }
}
