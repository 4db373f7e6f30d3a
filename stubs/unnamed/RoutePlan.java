// Stand-in for OkHttp's connection plan under ConnectResult's name for it (see ConnectPlan); dead path.
package unnamed;

public interface RoutePlan extends ConnectPlan {
}
