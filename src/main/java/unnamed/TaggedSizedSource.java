/*
 * HTTP body that reports a fixed length and a media type parsed from a string, and hands out the
 * stored BufferedByteSource as its data. The length is returned as given and is never checked
 * against the source.
 */
package unnamed;

public final class TaggedSizedSource extends HttpBody {
    public final String mediaTypeName;

    public final long length;

    public final BufferedByteSource dataSource;

    public TaggedSizedSource(String mediaType, long length, BufferedByteSource dataSource) {
        this.mediaTypeName = mediaType;
        this.length = length;
        this.dataSource = dataSource;
    }

    @Override
    public final long contentLength() {
        return this.length;
    }

    /**
     * Parses on every call. A null name, or one that Logs.parse rejects with
     * IllegalArgumentException, gives null rather than an exception.
     */
    @Override
    public final MediaTypes contentType() {
        String mediaType = this.mediaTypeName;
        MediaTypes mediaTypes = null;
        if (mediaType != null) {
            SearchPattern parser = MediaTypes.parser;
            try {
                mediaTypes = Logs.parse(mediaType);
            } catch (IllegalArgumentException e) {
                mediaTypes = null;
            }
        }
        return mediaTypes;
    }

    @Override
    public final ByteSource source() {
        // Returns the same source object on every call, not a new one.
        return this.dataSource;
    }
}
