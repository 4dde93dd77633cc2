/*
 * Holds an int index paired with a float weight.
 */
package unnamed;

public class ValuePair {
    public int index;
    public float weight;

    public ValuePair() {
    }
}
