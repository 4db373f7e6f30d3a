// Stand-in for the engine's allocation bucket of a Session pool: called members only (dead path).
package unnamed;

public class Bucket {
    public Handle handle;
}
