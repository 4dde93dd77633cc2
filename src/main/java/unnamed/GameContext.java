/*
 * Holds the shared services an actor reaches through its world field: solver, mover, entity lists,
 * zones, geometry helper and event queue, plus a Random. The constructor only stores them.
 */
package unnamed;

import java.util.Random;

public class GameContext {
    public Random random = new Random();
    public SlideSolver world;
    public Mover rules;
    public EntityPool entityPool;
    public ZoneTree zones;
    public EntityList physics;
    public Geometry spawner;
    public EventQueue events;

    public GameContext(SlideSolver world, Mover rules, EntityList physics, EntityPool entityPool, ZoneTree zones,
                         Geometry spawner, EventQueue events) {
        this.world = world;
        this.rules = rules;
        this.physics = physics;
        this.entityPool = entityPool;
        this.zones = zones;
        this.spawner = spawner;
        this.events = events;
    }
}
