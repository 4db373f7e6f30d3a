/*
 * Reads one HTTP resource per open. open builds a request from a DataSpec, runs it synchronously,
 * checks the status and positions the body stream. read then pulls bytes until the known length is
 * used up or the stream ends. The DataSpec, Response and InputStream are fields shared by read,
 * getUri, getResponseHeaders and close, so calls go open, then any number of reads, then close.
 * BaseDataSource gets transferInitializing, transferStarted, bytesTransferred for each chunk and
 * transferEnded. Failures surface as HttpSourceException or HttpResponseException carrying numeric
 * codes.
 */
package unnamed;

import android.net.Uri;
import androidx.media3.common.C;
import androidx.media3.common.MediaLibraryInfo;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSourceException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource.HttpDataSourceException;
import androidx.media3.datasource.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

public final class OkHttpDataSource extends BaseDataSource {
    public final CallFactory callFactory;
    public final String userAgent;
    /**
     * Bytes this open may deliver, or -1 when neither the DataSpec nor the response gives a
     * length; read stops at it.
     */
    public long bytesRemaining;
    public DataSpec dataSpec;
    public InputStream inputStream;
    public boolean opened;
    public Response response;
    /**
     * Bytes returned by read since the last open; skipped bytes are not counted here.
     */
    public long bytesRead;
    /**
     * Header maps merged in open; entries set on requestProperties override defaults with the same
     * key.
     */
    public final Pipeline defaultRequestProperties;
    public final Pipeline requestProperties;
    static {
        // Runs once when the class loads, so the module name is registered however many instances
        // are made.
        MediaLibraryInfo.registerModule("media3.datasource.okhttp");
    }

    public OkHttpDataSource(final CallFactory callFactory, final String userAgent, final Pipeline defaultRequestProperties) {
        super(true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.defaultRequestProperties = defaultRequestProperties;
        this.requestProperties = new Pipeline((byte) 14);
    }

    /**
     * Closes the body and drops the stream but keeps response, so getUri and getResponseHeaders
     * still answer until close clears it.
     */
    public final void closeResponse() {
        final Response response = this.response;
        if (response != null) {
            response.body.close();
        }
        this.inputStream = null;
    }

    /**
     * Runs the call on the config's work queue and blocks on the future for the Response.
     * compareAndSet lets a call run only once; a second attempt goes to Checks.illegalState. An
     * interrupt while waiting cancels the call and becomes InterruptedIOException, and an
     * ExecutionException is wrapped in IOException.
     */
    public static Response executeCall(final HttpCall call) throws IOException {
        final ValueFuture future = new SettableValueFuture();
        final TypedHolder holder = new TypedHolder(future, (byte) 19);
        if (call.executed.compareAndSet(false, true)) {
            call.tag = RuntimePlatform.INSTANCE.callTag();
            final WorkQueue queue = call.config.workQueue;
            WorkQueue.enqueue(queue, new CallTask(call, holder), null, null, 6);
            try {
                return (Response) future.get();
            } catch (final InterruptedException ex) {
                call.cancel();
                throw new InterruptedIOException();
            } catch (final ExecutionException ex2) {
                throw new IOException(ex2);
            }
        }
        Checks.illegalState("Already Executed");
        return null;
    }

    /**
     * Reads and discards n bytes in chunks of at most 4096, reporting each chunk through
     * bytesTransferred. For example, n = 10000 reads 4096, 4096, then 1808. An end of stream
     * before n reaches 0 throws HttpSourceException(2008). Any other IOException, including the
     * InterruptedIOException raised inside the loop, becomes HttpSourceException(2000).
     */
    public final void skipInternal(long n) throws HttpSourceException {
        if (n != 0L) {
            final byte[] array = new byte[4096];
            while (n > 0L) {
                try {
                    final int read = this.inputStream.read(array, 0, (int) Math.min(n, 4096L));
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException();
                    }
                    if (read == -1) {
                        throw new HttpSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE);
                    }
                    n -= read;
                    this.bytesTransferred(read);
                } catch (final IOException ex) {
                    if (ex instanceof HttpSourceException) {
                        throw (HttpSourceException) ex;
                    }
                    throw new HttpSourceException(PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
                }
            }
        }
    }

    @Override
    public final void close() {
        if (this.opened) {
            this.opened = false;
            this.transferEnded();
            this.closeResponse();
        }
        this.response = null;
        this.dataSpec = null;
    }

    @Override
    public final Uri getUri() {
        final Response response = this.response;
        if (response != null) {
            return Uri.parse(response.request.url.url);
        }
        final DataSpec dataSpec = this.dataSpec;
        if (dataSpec != null) {
            return dataSpec.uri;
        }
        return null;
    }

    @Override
    public final Map getResponseHeaders() {
        final Response response = this.response;
        if (response == null) {
            return Collections.EMPTY_MAP;
        }
        return response.headers.toMultimap();
    }

    @Override
    public final long open(final DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        this.bytesRead = 0L;
        this.bytesRemaining = 0L;
        this.transferInitializing();
        final long position = dataSpec.position;
        final int httpMethod = dataSpec.httpMethod;
        final long length = dataSpec.length;
        final String string = dataSpec.uri.toString();
        // Throws NullPointerException if the URI string is null, before any parsing.
        string.getClass();
        HttpUrl url = null;
        try {
            final HttpUrlBuilder urlBuilder = new HttpUrlBuilder();
            urlBuilder.parse(null, string);
            // An IllegalArgumentException from parsing leaves url null, and so does a null from
            // build; both end in code 1004 below.
            url = urlBuilder.build();
        } catch (final IllegalArgumentException ex) {
            // A malformed URL leaves url null and is reported below.
        }
        if (url == null) {
            throw new HttpSourceException(PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK, "Malformed URL");
        }
        final RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.url = url;
        // Later putAll calls replace earlier keys, so DataSpec headers beat requestProperties,
        // which beat the defaults.
        final HashMap hashMap = new HashMap();
        hashMap.putAll(this.defaultRequestProperties.snapshot());
        hashMap.putAll(this.requestProperties.snapshot());
        hashMap.putAll(dataSpec.httpRequestHeaders);
        for (final Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            requestBuilder.header((String) entry.getKey(), (String) entry.getValue());
        }
        // Built from position and length; when it returns null, no Range header is added.
        final String range = HttpUtil.buildRangeRequestHeader(position, length);
        if (range != null) {
            final HeadersBuilder headers = requestBuilder.headers;
            headers.getClass();
            Logs.checkName("Range");
            Logs.checkValue(range, "Range");
            Logs.setHeader(headers, "Range", range);
        }
        final String userAgent = this.userAgent;
        if (userAgent != null) {
            final HeadersBuilder headers2 = requestBuilder.headers;
            headers2.getClass();
            Logs.checkName("User-Agent");
            Logs.checkValue(userAgent, "User-Agent");
            Logs.setHeader(headers2, "User-Agent", userAgent);
        }
        // When bit 0 of the DataSpec flags is clear, the request asks for identity encoding.
        if ((dataSpec.flags & DataSpec.FLAG_ALLOW_GZIP) != DataSpec.FLAG_ALLOW_GZIP) {
            final HeadersBuilder headers3 = requestBuilder.headers;
            headers3.getClass();
            Logs.checkName("Accept-Encoding");
            Logs.checkValue("identity", "Accept-Encoding");
            Logs.setHeader(headers3, "Accept-Encoding", "identity");
        }
        final byte[] httpBody = dataSpec.httpBody;
        RequestBody requestBody;
        // An explicit body is always sent. A POST with no body gets an empty body instead
        // of null, and every other method without a body sends none.
        if (httpBody != null) {
            requestBody = RequestBodies.create(7, null, httpBody);
        } else if (httpMethod == DataSpec.HTTP_METHOD_POST) {
            requestBody = RequestBodies.create(7, null, Util.EMPTY_BYTE_ARRAY);
        } else {
            requestBody = null;
        }
        requestBuilder.method(DataSpec.getStringForHttpMethod(httpMethod), requestBody);
        final HttpCall call = new HttpCall(this.callFactory, new Request(requestBuilder));
        final Response execute;
        final ResponseBody body;
        try {
            // A failure while executing or while getting the body stream becomes
            // HttpSourceException through fromIoException with TYPE_OPEN, before any status check.
            execute = executeCall(call);
            this.response = execute;
            body = execute.body;
            body.getClass();
            this.inputStream = body.source().inputStream();
        } catch (final IOException ex3) {
            throw HttpSourceException.fromIoException(ex3, HttpDataSourceException.TYPE_OPEN);
        }
        final int code = execute.code;
        if (!execute.isSuccessful) {
            // A 416 whose Content-Range document size equals the requested position is treated as
            // a successful open at the end, with no body read. For example, position 5000 with
            // Content-Range "bytes */5000" returns length, or 0 when length is -1.
            if (code == 416 && position == HttpUtil.getDocumentSize(execute.headers.get("Content-Range"))) {
                this.opened = true;
                this.transferStarted(dataSpec);
                if (length != C.LENGTH_UNSET) {
                    return length;
                }
                return 0L;
            }
            // The error body is drained and its headers kept before the response is closed. The
            // thrown HttpResponseException carries the code, the headers and, for 416 only, an
            // DataSourceException(2008) cause.
            try {
                final InputStream inputStream = this.inputStream;
                inputStream.getClass();
                Streams.readAll(inputStream);
            } catch (final IOException ex4) {
                // The error body is only drained; a failure to read it is ignored.
            }
            final TreeMap multimap = execute.headers.toMultimap();
            this.closeResponse();
            DataSourceException cause;
            if (code == 416) {
                cause = new DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE);
            } else {
                cause = null;
            }
            throw new HttpResponseException(code, cause, multimap);
        }
        body.contentType();
        // Under HTTP, a 200 means the whole body from byte 0 came back even though a range was
        // asked for. So only a 200 with a nonzero position skips position bytes locally; 206 and
        // other codes skip nothing.
        long bytesToSkip = position;
        if (code != 200 || position == 0L) {
            bytesToSkip = 0L;
        }
        // An explicit length wins. Otherwise the content length minus the skip is used, else -1.
        // For example, a 200 for position 1000 with content length 5000 gives 4000.
        if (length != C.LENGTH_UNSET) {
            this.bytesRemaining = length;
        } else {
            final long contentLength = body.contentLength();
            if (contentLength != -1L) {
                this.bytesRemaining = contentLength - bytesToSkip;
            } else {
                this.bytesRemaining = C.LENGTH_UNSET;
            }
        }
        // opened and transferStarted come before the skip, so skipped bytes are reported as
        // transferred. After a failed skip the response is closed, but opened stays true, so close
        // still sends transferEnded.
        this.opened = true;
        this.transferStarted(dataSpec);
        try {
            this.skipInternal(bytesToSkip);
        } catch (final HttpSourceException ex5) {
            this.closeResponse();
            throw ex5;
        }
        return this.bytesRemaining;
    }

    @Override
    public final int read(final byte[] array, final int n, int n2) throws HttpSourceException {
        if (n2 == 0) {
            return 0;
        }
        try {
            final long bytesRemaining = this.bytesRemaining;
            if (bytesRemaining != C.LENGTH_UNSET) {
                final long left = bytesRemaining - this.bytesRead;
                if (left == 0L) {
                    return C.RESULT_END_OF_INPUT;
                }
                n2 = (int) Math.min(n2, left);
            }
            final int read = this.inputStream.read(array, n, n2);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            this.bytesRead += read;
            this.bytesTransferred(read);
            return read;
        } catch (final IOException ex) {
            throw HttpSourceException.fromIoException(ex, HttpDataSourceException.TYPE_READ);
        }
    }
}
