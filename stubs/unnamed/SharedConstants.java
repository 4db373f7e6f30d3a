// Stand-in for the static that R8's inlined RequestBody.create read only to initialise its class: called member only (dead read).
package unnamed;

public final class SharedConstants {
    public static int defaultSize;
}
