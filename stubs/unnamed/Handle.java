// Stand-in for the closeable handle a Session pool bucket holds: called members only (dead path).
package unnamed;

public interface Handle {
    void close();
}
