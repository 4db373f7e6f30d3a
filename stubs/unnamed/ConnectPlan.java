// Stand-in for OkHttp's connection plan, used by the vendored connect loop in TypedHolder and by ConnectResult: called members only (dead path).
package unnamed;

public interface ConnectPlan {
    boolean isReady();

    ConnectResult connectTcp();

    ConnectResult connectTlsEtc();

    Source handleSuccess();
}
