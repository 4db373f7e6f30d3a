/*
 * The data-source factory of a SABR load: each data source reads through the session.
 */
package unnamed;

import androidx.media3.datasource.DataSource;

import io.yash.meetube.tv.NativeVideo;

public class SourceDelegate implements DataSource.Factory {
    public final NativeVideo video;
    public final Object target;
    public final byte kind;

    public SourceDelegate(NativeVideo video, Object target, byte kind) {
        this.video = video;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public DataSource createDataSource() {
        return new SabrDataSource((VideoSession) target, video);
    }
}
