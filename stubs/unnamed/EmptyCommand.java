// Stand-in for the vendored media3 SpliceNullCommand: called members only (dead path).
package unnamed;

public final class EmptyCommand extends Command {
}
