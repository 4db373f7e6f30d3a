/*
 * Reads one protected piece: meetube://v|a/<index>/<piece> is fetched through the load's
 * SegmentIndexLoader (retrying stalls) and its media bytes are served from the DataSpec's position
 * on. Piece 0 is served from the init piece the loader cached. Closing cancels the fetch.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;

import io.yash.meetube.tv.NativeVideo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.List;

/**
 * Serves one protected piece named by its URI. open picks the source: piece 0 reads the loader's
 * cached init bytes, while any other piece is fetched as a PieceStream under a PieceLoad. read
 * then pulls from whichever of the two is set, and close cancels the load and the call.
 */
public final class PieceDataSource extends BaseDataSource {
    public final NativeVideo video;
    public final SegmentIndexLoader loader;
    private Uri uri;
    private PieceLoad load;
    private PieceStream piece;
    private InputStream init;

    public PieceDataSource(NativeVideo video, SegmentIndexLoader loader) {
        super(true);
        this.video = video;
        this.loader = loader;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        transferInitializing(dataSpec);
        StreamRepresentation representation = video.findTrackForUri(uri);
        List<String> segments = uri.getPathSegments();
        int index = Integer.parseInt(segments.get(segments.size() - 1));
        if (representation == null) {
            throw new IOException("protected piece: no track for " + uri);
        }
        if (index == 0) {
            SeekTable table = loader.loadInitSegment(representation);
            init = new ByteArrayInputStream(table.bytes);
        } else {
            load = new PieceLoad();
            piece = loader.fetchPieceWithRetry(representation, index, load);
            // A null piece is reported as an interrupted load rather than a failure.
            if (piece == null) {
                throw new InterruptedIOException("protected piece " + index + ": let go");
            }
        }
        transferStarted(dataSpec);
        // The position is reached by reading and discarding, so skipped bytes count in
        // bytesTransferred. Position 10000, for example, takes reads of 4096, 4096 and 1808 bytes.
        // A shorter piece simply stops the skip early.
        long skip = dataSpec.position;
        byte[] scratch = new byte[4096];
        while (skip > 0) {
            int read = read(scratch, 0, (int) Math.min(scratch.length, skip));
            if (read == C.RESULT_END_OF_INPUT) {
                break;
            }
            skip -= read;
        }
        // The size is not known before the parts are read.
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        int read = init != null ? init.read(buffer, offset, length) : piece.read(buffer, offset, length);
        // Both -1 and 0 end the input.
        if (read <= 0) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesTransferred(read);
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        if (load != null) {
            load.cancel();
            load = null;
        }
        // transferEnded runs only when open got far enough to call transferStarted.
        if (piece != null) {
            piece.call.cancel();
            piece = null;
            transferEnded();
        } else if (init != null) {
            transferEnded();
        }
        init = null;
        uri = null;
    }
}
