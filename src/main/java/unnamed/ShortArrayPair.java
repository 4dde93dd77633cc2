package unnamed;

public class ShortArrayPair {

    public short[] values;
    public short[] indices;

    public ShortArrayPair(int size) {
        this.values = new short[size];
        this.indices = new short[size];
    }
}
