/*
 * Marks a data source that reads over HTTP.
 */
package unnamed;

public interface HttpDataSource extends androidx.media3.datasource.DataSource {
}
