/*
 * The data-source factory of a plain HTTP load (kind 7): each source fetches over OkHttp with the
 * user agent, after the stream's meetube://v|a/N URI is resolved to that track's URL.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.ResolvingDataSource;

import io.yash.meetube.tv.NativeVideo;

public final class CallbackAdapter extends SourceDelegate implements ResolvingDataSource.Resolver {

    public CallbackAdapter(NativeVideo video, CallFactory callFactory, byte kind) {
        super(video, callFactory, kind);
    }

    @Override
    public DataSource createDataSource() {
        CallFactory callFactory = (CallFactory) target;
        return new ResolvingDataSource(new OkHttpDataSource(callFactory, callFactory.userAgent, new Pipeline((byte) 14)), this);
    }

    @Override
    public DataSpec resolveDataSpec(DataSpec dataSpec) {
        return dataSpec.withUri(Uri.parse(video.findTrackForUri(dataSpec.uri).url));
    }
}
