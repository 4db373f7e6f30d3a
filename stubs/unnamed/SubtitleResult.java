// Stand-in for the vendored legacy subtitle result of the WebVTT path (dead path).
package unnamed;

import java.util.List;

public class SubtitleResult {
    public final List groups;

    public SubtitleResult(List groups) {
        this.groups = groups;
    }
}
