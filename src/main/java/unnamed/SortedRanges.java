/*
 * One load error as the app's retry policy reads it: the IOException in value and the attempt
 * number in count. The Matroska path also names its cue lists with this class; nothing reads them.
 */
package unnamed;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public final class SortedRanges {
    public Object value;
    public int count;

    public SortedRanges(LoadErrorHandlingPolicy.LoadErrorInfo info) {
        this.value = info.exception;
        this.count = info.errorCount;
    }

    public SortedRanges(byte kind) {
    }

    public void add(long number) {
    }
}
