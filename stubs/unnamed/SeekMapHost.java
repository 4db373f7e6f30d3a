// Stand-in for the owner passed to SeekMapHandler's constructor: type only (dead path).
package unnamed;

public class SeekMapHost {
}
