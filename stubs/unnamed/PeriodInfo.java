// Stand-in for the engine's timeline period as DispatchTask kind 6 names it: called members only (dead path).
package unnamed;

public class PeriodInfo {
    public long positionInWindowUs;
}
