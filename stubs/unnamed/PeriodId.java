// Stand-in for the engine's media period id: called members only (dead path).
package unnamed;

public class PeriodId {
    public Object periodUid;

    public boolean isAd() {
        return false;
    }
}
