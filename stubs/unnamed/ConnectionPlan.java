// Stand-in for OkHttp's connection plan under ConnectResult's name for its next plan (see ConnectPlan); dead path.
package unnamed;

public interface ConnectionPlan extends RoutePlan {
}
