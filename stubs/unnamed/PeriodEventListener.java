// Stand-in for the engine's per-period event listener: called members only (dead path).
package unnamed;

public interface PeriodEventListener {
    void onEventForPeriod(int windowIndex, BandwidthMeter periodId, Filter mediaLoadData);

    void onEvent(int windowIndex, BandwidthMeter periodId, Filter mediaLoadData);
}
