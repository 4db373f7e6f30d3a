// Stand-in for the vendored media3 SpliceCommand: called members only (dead path).
package unnamed;

public abstract class Command implements Part {
}
