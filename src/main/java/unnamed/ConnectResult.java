/*
 * Value type for one connection attempt: the plan tried, an optional next plan and an optional
 * failure, with equality and hashing based on these fields.
 */
package unnamed;

import java.util.Objects;

public final class ConnectResult {
    public final RoutePlan plan;

    public final RoutePlan nextPlan;

    public final Throwable throwable;

    public ConnectResult(RoutePlan plan, ConnectionPlan nextPlan, Throwable throwable) {
        this.plan = plan;
        this.nextPlan = nextPlan;
        this.throwable = throwable;
    }

    /**
     * Bit 4 of i drops the throwable, so i = 4 stores null and i = 0 keeps it. nextPlan is always
     * null here.
     */
    public ConnectResult(RoutePlan plan, Throwable throwable, int i) {
        this(plan, null, (i & 4) != 0 ? null : throwable);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectResult)) {
            return false;
        }
        ConnectResult result = (ConnectResult) obj;
        if (!Objects.equals(this.plan, result.plan)) {
            return false;
        }
        if (!Objects.equals(this.nextPlan, result.nextPlan)) {
            return false;
        }
        return Objects.equals(this.throwable, result.throwable);
    }

    @Override
    public final int hashCode() {
        // plan must be non-null here, because hashCode calls it directly, while a null nextPlan or
        // throwable counts as 0. The result is 31 × (31 × plan + next) + throwable.
        int hash = this.plan.hashCode() * 31;
        RoutePlan routePlan = this.nextPlan;
        int hashWithNext = (hash + (routePlan == null ? 0 : routePlan.hashCode())) * 31;
        Throwable error = this.throwable;
        return hashWithNext + (error != null ? error.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ConnectResult(plan=" + this.plan + ", nextPlan=" + this.nextPlan + ", throwable=" + this.throwable + ")";
    }
}
