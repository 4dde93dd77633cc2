package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import fallen.FallenMidlet;

public class ClientPlayTest {
    @Test
    public void explore() throws Exception {
        MidletHarness.start();
        MidletHarness.press(-5);
        for (int i = 0; i < 4; i++) MidletHarness.press(-2);
        MidletHarness.press(-5);
        boolean ok = MidletHarness.waitFor(new MidletHarness.Condition() {
            public boolean holds() { return FallenMidlet.world.running && FallenMidlet.world.frameGenerator.getActive() != null; }
        }, 20000);
        System.out.println("running " + ok + " " + FallenMidlet.clientStatus + " / " + FallenMidlet.serverStatus);
        for (int k = 0; k < 10; k++) {
            GameWorld w = FallenMidlet.intro.gameLoop;
            for (int i = 0; i < w.units.length; i++) {
                Creature c = w.units[i];
                if (c != null) System.out.println("S" + i + " " + c.getClass().getSimpleName() + " " + c.label + " pos " + c.transform.position.components[0] + "," + c.transform.position.components[1] + "," + c.transform.position.components[2] + " hp " + c.health + " en " + c.energy + " frags " + c.turnTimer + " flags " + Integer.toHexString(c.flags));
            }
            Creature a = FallenMidlet.world.frameGenerator.getActive();
            if (a != null) System.out.println("C " + a.getClass().getSimpleName() + " pos " + a.transform.position.components[0] + "," + a.transform.position.components[1] + "," + a.transform.position.components[2] + " hp " + a.health);
            NodeInfo n = FallenMidlet.world.frameGenerator.tracker;
            System.out.println("HUD " + n.originX + " " + n.originY + " " + n.originZ + " " + n.flags + " " + n.parentId + " " + (n.nodeNames == null ? "-" : n.nodeNames[0] + "/" + n.nodeIds[0] + "," + n.nodeNames[1] + "/" + n.nodeIds[1]));
            if (k == 2) MidletHarness.get(FallenMidlet.world.platform, "lastKey");
            Thread.sleep(500);
        }
    }
}
