/*
 * A data source failure that carries only a media3 error code.
 */
package unnamed;

import androidx.media3.datasource.DataSourceException;

public final class ErrorCode extends DataSourceException {

    public ErrorCode(int reason) {
        super(reason);
    }
}
