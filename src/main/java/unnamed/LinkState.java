/*
 * A Particle that adds an active flag and a byte kind, with no behaviour of its own.
 */
package unnamed;

public class LinkState extends Particle {
    public boolean active;
    public byte kind;

    public LinkState() {
    }
}
