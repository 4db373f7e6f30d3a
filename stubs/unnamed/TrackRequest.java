// Stand-in for the vendored audio offload support question: called members only (dead path).
package unnamed;

public class TrackRequest {
    public Object profile;
}
