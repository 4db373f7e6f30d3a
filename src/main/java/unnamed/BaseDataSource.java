/*
 * Base of the app's data sources: media3's BaseDataSource, plus the no-argument
 * transferInitializing the sources call at the start of open.
 */
package unnamed;

public abstract class BaseDataSource extends androidx.media3.datasource.BaseDataSource {

    protected BaseDataSource(boolean isNetwork) {
        super(isNetwork);
    }

    protected final void transferInitializing() {
    }
}
