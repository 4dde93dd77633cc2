/*
 * Holds two short arrays of the same length, both allocated by the constructor.
 */
package unnamed;

public class ShortArrayPair {

    public short[] entries;
    public short[] indices;

    public ShortArrayPair(int size) {
        this.entries = new short[size];
        this.indices = new short[size];
    }
}
