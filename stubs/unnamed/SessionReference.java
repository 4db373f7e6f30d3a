// Stand-in for the engine's pre-acquired DRM session reference: called members only (dead path).
package unnamed;

public class SessionReference {
    public SessionManager manager;
    public boolean released;
    public Object session;
    public Object eventDispatcher;
}
