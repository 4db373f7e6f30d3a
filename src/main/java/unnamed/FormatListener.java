/*
 * Callback notified of a format change, given both Format and MediaFormat.
 */
package unnamed;

import android.media.MediaFormat;
import androidx.media3.common.Format;

public interface FormatListener {

  void onFormatChanged(
      long unusedP,
      long mediaPeriodP,
      Format playbackFormat, MediaFormat mediaFormat);
}
