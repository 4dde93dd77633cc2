package unnamed;

public class EntityFlags extends Particle {
    public boolean active;
    public byte kind;

    public EntityFlags() {
    }
}
