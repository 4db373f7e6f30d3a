/*
 * Holds three int values that are fixed once the constructor sets them.
 */
package unnamed;

public final class IntTriple {

    public final int first;

    public final int second;

    public final int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
