// Stand-in for the Guava multimap that owns a WrappedList: type only (dead path).
package unnamed;

public class Owner {
}
