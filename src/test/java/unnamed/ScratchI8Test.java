package unnamed;

import org.junit.Test;
import fallen.FallenMidlet;

public class ScratchI8Test {
    @Test
    public void run() throws Exception {
        MidletHarness.start();
        GameConfig.randomSeed = 0x7F000001;
        MidletHarness.press(-5); // single player link
        for (int i = 0; i < 4; i++) MidletHarness.press(-2);
        MidletHarness.press(-5);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(250);
            GameWorld w0 = FallenMidlet.intro.gameLoop;
            for (int k = 0; k < 2; k++) if (w0.units[k] != null) System.out.println("  u" + k + " " + w0.units[k].getClass().getSimpleName() + " " + w0.units[k].transform.position.components[0] + "," + w0.units[k].transform.position.components[2] + " yaw " + w0.units[k].position.components[1] + " hp " + w0.units[k].health + "/" + w0.units[k].energy + " ammo " + w0.units[k].lastState + "/" + w0.units[k].lastAnim + " frags " + w0.units[k].turnTimer);
            EntitySync es = FallenMidlet.world.frameGenerator;
            if (es != null) for (int k = 0; k < es.entities.size(); k++) { Creature c = (Creature) es.entities.elementAt(k); if (c != null) System.out.println("  c" + k + " " + c.getClass().getSimpleName() + " " + c.transform.position.components[0] + "," + c.transform.position.components[2] + " hp " + c.health); }
            System.out.println("T" + i + " client=" + FallenMidlet.clientStatus.replace('\n', '|') + " server=" + FallenMidlet.serverStatus.replace('\n', '|') + " running=" + FallenMidlet.world.running + " vis=" + FallenMidlet.context.visible + " addr=" + GameConfig.serverAddress);
        }
        GameWorld w = FallenMidlet.intro.gameLoop;
        for (int i = 0; i < w.units.length; i++) if (w.units[i] != null) System.out.println("unit " + i + " " + w.units[i].getClass() + " pos " + w.units[i].transform.position.components[0] + "," + w.units[i].transform.position.components[2] + " hp " + w.units[i].health);
    }
}
