/*
 * Declares a media source that can start from a cursor, report position and duration, tell when it
 * ended, and seek.
 */
package unnamed;

public interface SeekableSource {
    boolean tryStart(Cursor points);

    long getPositionUs();

    boolean isEnded();

    void seekTo(long timeUs);

    long getDurationUs();
}
