/*
 * The app's load-error policy as media3 asks it (TypedHolder kind 18): the three media3 calls are
 * answered by the policy methods TypedHolder already has.
 */
package unnamed;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public interface Loader extends LoadErrorHandlingPolicy {
    long getRetryDelayMs(SortedRanges info);

    int getFallbackOptionCount(int dataType);

    FallbackSelection getFallbackSelection(FallbackOptions options, SortedRanges info);

    @Override
    default long getRetryDelayMsFor(LoadErrorInfo info) {
        return getRetryDelayMs(new SortedRanges(info));
    }

    @Override
    default int getMinimumLoadableRetryCount(int dataType) {
        return getFallbackOptionCount(dataType);
    }

    @Override
    default FallbackSelection getFallbackSelectionFor(FallbackOptions options, LoadErrorInfo info) {
        return getFallbackSelection(options, new SortedRanges(info));
    }
}
