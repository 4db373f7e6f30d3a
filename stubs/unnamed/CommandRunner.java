// Stand-in for the app's command runner behind DispatchTask kind 19, which nothing in the tree constructs: called members only (dead path).
package unnamed;

public class CommandRunner {
    public Object callback;
    public boolean busy;

    public void execute(String command) throws Exception {
    }
}
