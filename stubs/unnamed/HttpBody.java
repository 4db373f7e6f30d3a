// Stand-in for OkHttp's ResponseBody base as the vendored TaggedSizedSource extends it (dead path).
package unnamed;

public abstract class HttpBody {
    public abstract long contentLength();

    public abstract MediaTypes contentType();

    public abstract ByteSource source();
}
