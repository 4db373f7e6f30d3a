// Stand-in for the engine's DRM session reference released by a Session channel: called members only (dead path).
package unnamed;

public interface Resource {
    void release(Object token);
}
