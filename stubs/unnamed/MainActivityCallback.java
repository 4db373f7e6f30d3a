// Stand-in for the activity callback behind DispatchTask kind 7, which nothing in the tree constructs: called members only (dead path).
package unnamed;

import io.yash.meetube.tv.MainActivity;

public class MainActivityCallback {
    public MainActivity activity;
}
