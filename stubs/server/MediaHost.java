// Stand-in for the media host (the CDN the track URLs point at): serves files' bytes by Range on loopback.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MediaHost implements AutoCloseable {
    private final Loopback server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, int[]> answers = new ConcurrentHashMap<>();
    private final Map<String, Long> delays = new ConcurrentHashMap<>();
    /** Every request, in order, as "path range" (range "-" when none was asked). */
    public final List<String> requests = new ArrayList<>();

    public MediaHost() throws IOException {
        server = new Loopback(this::handle);
    }

    /** Serves the test resource /media/NAME at /NAME. */
    public MediaHost put(String name) throws IOException {
        try (InputStream in = MediaHost.class.getResourceAsStream("/media/" + name)) {
            files.put("/" + name, in.readAllBytes());
        }
        return this;
    }

    public String url(String name) {
        return server.origin() + "/" + name;
    }

    /** The next TIMES requests for NAME are answered with STATUS and no body. */
    public void answer(String name, int status, int times) {
        answers.put("/" + name, new int[] {status, times});
    }

    /** Every later request for NAME is answered MS milliseconds late. */
    public void delay(String name, long ms) {
        delays.put("/" + name, ms);
    }

    /** How many requests asked for NAME. */
    public int count(String name) {
        synchronized (requests) {
            return (int) requests.stream().filter(r -> r.startsWith("/" + name + " ")).count();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 0;
        synchronized (requests) {
            requests.add(path + " " + (range == null ? "-" : range));
            int[] answer = answers.get(path);
            if (answer != null && answer[1]-- > 0) {
                status = answer[0];
            }
        }
        byte[] data = files.get(path);
        try {
            Thread.sleep(delays.getOrDefault(path, 0L));
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (status != 0) {
            ex.sendResponseHeaders(status, -1);
        } else if (data == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            serve(ex, data);
        }
        ex.close();
    }

    /** Answers the exchange with DATA, or with the part its "Range: bytes=s-e" header asks for. */
    public static void serve(HttpExchange ex, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = 0;
        int end = data.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", 2);
            start = Integer.parseInt(parts[0]);
            if (!parts[1].isEmpty()) {
                end = Math.min(end, Integer.parseInt(parts[1]));
            }
            if (start > end) {
                ex.getResponseHeaders().add("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            ex.sendResponseHeaders(206, end - start + 1);
        } else {
            ex.sendResponseHeaders(200, data.length);
        }
        ex.getResponseBody().write(data, start, end - start + 1);
    }

    @Override
    public void close() {
        server.close();
    }
}
