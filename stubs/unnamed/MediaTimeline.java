// Stand-in for the engine player's timeline as DispatchTask kind 6 names it: called members only (dead path).
package unnamed;

public class MediaTimeline {
    public boolean isEmpty() {
        return true;
    }

    public void getPeriodByUid(Object periodUid, PeriodInfo period) {
    }
}
