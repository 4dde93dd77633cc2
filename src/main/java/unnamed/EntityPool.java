/*
 * Keeps 128 preallocated passive entities, with the live ones packed at the front of items up to
 * count. acquire hands out the next spare. update steps each live entity by its speedLevel and
 * releases any whose step returns 0. dispatch routes spawn requests by type to the effect helpers.
 */
package unnamed;

import fallen.FallenMidlet;

import java.util.Random;

public class EntityPool {

    public PassiveEntity[] items;
    public int count;
    public Random random;

    public void init(GameContext sim) {
        items = new PassiveEntity[128];
        for (int i = 0; i < 128; i++) {
            items[i] = new PassiveEntity();
            items[i].world = sim;
        }
        count = 0;
        random = new Random();
    }

    public void clear() {
        // release swaps the last live entity into slot 0, so this empties the pool from the front
        // until count is 0.
        while (count != 0) {
            release(0);
        }
    }

    public PassiveEntity acquire() {
        // Returns null when all 128 are live; a reused entity keeps its old fields except scale,
        // which is reset.
        if (count < 128) {
            items[count].scale.set(1.0f, 1.0f, 1.0f);
            return items[count++];
        }
        return null;
    }

    private void release(int index) {
        items[index].dispose();

        // Swapping the released entity to just past the live range keeps live entities contiguous
        // and keeps the object for reuse.
        if (count - 1 != index) {
            PassiveEntity tmp = items[index];
            items[index] = items[count - 1];
            items[count - 1] = tmp;
        }

        count--;
    }

    public void dispatch(Vector3 position, int zone, Vector3 direction, int type, int param) {
        switch (type) {
        case 2:
            Spawner.spawn(position, zone, param);
            break;
        case 3:
            Actor target = (Actor) FallenMidlet.world.frameGenerator.entities.elementAt(param);
            target.force.copy(direction);
            DebrisSpawner.spawnDebris(target);
            break;
        case 6:
            // The direction components are passed in the order second, first, third.
            BeamEffect.castBeam(position, zone, direction.components[1], direction.components[0], direction.components[2], param != 0);
            break;
        case 7:
            FallenMidlet.world.soundPlayer.enqueue(param, position);
            break;
        }
    }

    public void update(int dt, Vector3 cameraPosition) {
        int result;

        for (int i = 0; i < count; i++) {
            result = 0;

            if ((items[i].flags & 0x10) != 0) {
                continue;
            }

            switch (items[i].speedLevel) {
            case 1:
                result = ProjectileStepper.stepProjectile(items[i], dt);
                break;
            case 2:
                result = Spawner.advance(items[i], dt, cameraPosition);
                break;
            case 3:
                result = DebrisSpawner.updateDebris(items[i], dt);
                break;
            case 4:
                result = MotionSolver.advanceMotion(items[i], dt);
                break;
            case 5:
                result = EffectSpawner.updateEffect(items[i], dt);
                break;
            case 6:
                result = BeamEffect.fadeBeam(items[i], dt);
                break;
            }

            if (result == 0) {
                release(i);
                // The slot now holds the entity swapped in from the end, so stepping again at the
                // same index processes it too.
                i--;
            }
        }
    }
}
