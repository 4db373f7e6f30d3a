// Stand-in for the status object ResultCallback receives: type only (dead path).
package unnamed;

public class Result {
}
