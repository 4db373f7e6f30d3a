// Stand-in for the engine's registry a Session removes itself from: called members only (dead path).
package unnamed;

import java.util.ArrayList;

public class Registry {
    public final ArrayList sessions = new ArrayList();
}
