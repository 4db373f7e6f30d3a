// Stand-in for OkHttp's connection as returned by TypedHolder's vendored connect loop (dead path).
package unnamed;

public interface Source {
}
