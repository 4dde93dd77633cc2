package unnamed;

import java.util.Vector;

/**
 * Moving actor that travels to a target point, waits there,
 * and then returns to its initial transform.
 */
public class Door extends Actor {

    /** Current behavior phase. */
    public int phase;

    /** Other pursuers in the same group. */
    public Vector groupMembers;

    /** Wait timer for phase 2. */
    private int phaseTimer;

    /** Point the actor travels to. */
    private Vector3 homePoint = new Vector3();

    /** Initial transform, returned to after waiting. */
    private Pose anchor = new Pose();

    /** Copy of the initial {@code position}. */
    private Vector3 targetOffset = new Vector3();

    // scratch vectors
    private static Vector3 moveDir = new Vector3();
    private static Vector3 toTarget = new Vector3();

    public Door() {
        // start with no group
        groupMembers = null;
    }

    /** Initialize with optional collision handler. */
    public void init(boolean isServer) {
        Vector3 routeStart = new Vector3();
        Vector3 routeEnd = new Vector3();
        if (attachment == null) {
            flags |= 0x10;
            return;
        }

        phase = 3;

        if (isServer) {
            collisionListener = new DoorHandler();
        }

        flags = 0xA0000;
        layerMask = 0x140002;

        // query spatial grid for cell assignment
        transform.pair[0] = world.world.findFreeForShape(
            transform.position, -1, false, 0);
        for (int i = 1; i < 2; i++) {
            transform.pair[i] = -1;
        }

        anchor.copyFrom(transform);
        targetOffset.copy(position);

        // build group membership
        if (groupId != -1) {
            groupMembers = new Vector();
            for (int i = 0; i < world.rules.actors.length; i++) {
                if (world.rules.actors[i] instanceof Door
                        && world.rules.actors[i].groupId == groupId) {
                    groupMembers.addElement(world.rules.actors[i]);
                }
            }
        }

        if ((collisionFlags & 0x30) == 0) {
            // offset the target point along the facing direction
            attachment.matrix.min.toFloats(routeStart);
            attachment.matrix.max.toFloats(routeEnd);
            routeEnd.subtract(routeStart);
            routeStart.set(
                (float) Math.cos(position.components[1]),
                0.0f,
                (float) Math.sin(position.components[1])
            );
            routeStart.multiply(routeEnd);
            routeStart.add(transform.position);
            homePoint.copy(routeStart);
        } else {
            // offset the target point vertically
            homePoint.copy(transform.position);
            if ((collisionFlags & 0x10) != 0) {
                homePoint.components[1] += (float)
                    (attachment.matrix.min.components[1]
                    - attachment.matrix.max.components[1]) / 65536.0f;
            } else {
                homePoint.components[1] -= (float)
                    (attachment.matrix.min.components[1]
                    - attachment.matrix.max.components[1]) / 65536.0f;
            }
        }

        register();
        updateTransform();
    }

    /** Main update tick. */
    public void onTick(int deltaTime) {
        switch (phase) {
            case 0: // approach home point
            {
                toTarget.copy(homePoint);
                toTarget.subtract(transform.position);
                float dist = toTarget.length();
                float step = 16.0f * deltaTime * 0.001f;
                if (step > dist) {
                    step = dist;
                    phaseTimer = 5000;
                    phase = 2;
                }
                if (dist == 0) break;
                toTarget.normalize(step);
                moveDir.copy(toTarget);
                moveDir.add(transform.position);
                if (world.rules.moveActor(this, moveDir)) {
                }
                break;
            }
            case 1: // return to anchor
            {
                toTarget.copy(anchor.position);
                toTarget.subtract(transform.position);
                float dist = toTarget.length();
                float step = 16.0f * deltaTime * 0.001f;
                if (step > dist) {
                    step = dist;
                    phase = 3;
                }
                if (dist == 0) break;
                toTarget.normalize(step);
                moveDir.copy(toTarget);
                moveDir.add(transform.position);
                world.rules.moveActor(this, moveDir);
                break;
            }
            case 2: // wait at home point
                phaseTimer -= deltaTime;
                if (phaseTimer < 0) {
                    phase = 1; // return to anchor
                }
                break;
            default:
                break;
        }
    }

    public void onEvent(int eventType) {}
}
