// Stand-in for the engine's one-argument consumer (media3 Consumer): called members only (dead path).
package unnamed;

public interface Acceptor {
    void accept(Object value);
}
