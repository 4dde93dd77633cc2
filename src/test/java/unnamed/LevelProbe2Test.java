package unnamed;

import java.util.Vector;
import java.lang.reflect.Method;
import org.junit.Test;
import fallen.FallenMidlet;

public class LevelProbe2Test {
    @Test
    public void probe() throws Exception {
        MidletHarness.start();
        ItemSelector m1 = (ItemSelector) ((Vector) MidletHarness.get(FallenMidlet.context, "menus")).elementAt(1);
        Vector items = (Vector) MidletHarness.get(m1, "items");
        for (int i = 0; i < items.size(); i++) {
            Object it = items.elementAt(i);
            if (it instanceof MenuItem) {
                Method m = MenuItem.class.getDeclaredMethod("executeCommand"); m.setAccessible(true); m.invoke(it);
            }
        }
        boolean ok = MidletHarness.waitFor(new MidletHarness.Condition() { public boolean holds() { return FallenMidlet.world.running; } }, 20000);
        System.out.println("running " + ok + " client " + FallenMidlet.clientStatus + " server " + FallenMidlet.serverStatus);
        if (!ok) return;
        Actor[] actors = FallenMidlet.world.levelState.rules.actors;
        for (int k = 0; k < 20; k++) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < actors.length; i++) { Actor a = actors[i];
                if (a instanceof Gate) sb.append(" gate t=" + ((Gate) a).timer + " d=" + ((Gate) a).distanceTravelled + " f=" + Integer.toHexString(a.flags));
                if (a instanceof Spinner) sb.append(" spin=" + a.position.components[1] + " rn=" + (a.renderNode != null));
                if (a instanceof PickupUnit) sb.append(" pu fi=" + a.frameIndex + " ft=" + a.frameTime);
                if (a instanceof AttachedPickupUnit || a instanceof Pickup3 || a instanceof GroupEntity) sb.append(" " + a.getClass().getSimpleName() + " rn=" + (a.renderNode != null));
                if (a instanceof RotatingActor) sb.append(" " + a.getClass().getSimpleName() + " yaw=" + a.position.components[1] + " rn=" + (a.renderNode != null));
            }
            System.out.println(sb);
            Thread.sleep(300);
        }
    }
}
