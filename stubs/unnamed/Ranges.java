// Stand-in for two merged library pieces: OkHttp's certificate-chain cleaner base (extended by the vendored AndroidCertificateCleaner) and Kotlin's `until` range helper (MatchResultList); dead paths.
package unnamed;

import java.util.List;

public abstract class Ranges {

    public abstract List cleanCertificates(String hostname, List chain);

    /** The ints from from up to, but not including, to. */
    public static Range until(int from, int to) {
        return to <= Integer.MIN_VALUE ? new Range(1, 0, 1) : new Range(from, to - 1, 1);
    }
}
