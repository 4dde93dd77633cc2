package unnamed;

import org.junit.Test;

public class LevelProbeTest {
    static String p(Vector3 v) { return v.components[0] + "," + v.components[1] + "," + v.components[2]; }
    @Test
    public void probe() throws Exception {
        LevelHarness.start(0);
        Creature u = LevelHarness.spawn(0);
        System.out.println("unit at " + p(u.transform.position) + " pair " + u.transform.pair[0] + "," + u.transform.pair[1] + " flags " + Integer.toHexString(u.flags));
        for (int k = 0; k < 30; k++) { LevelHarness.tick(1); System.out.println(k + " " + p(u.transform.position) + " anim " + u.getAnimId() + " flags " + Integer.toHexString(u.flags)+ " h " + u.health); }
        u.applyInputFlags(2);
        for (int k = 0; k < 30; k++) { LevelHarness.tick(1); System.out.println("fwd " + k + " " + p(u.transform.position) + " yaw " + u.position.components[1]); }
        for (int i = 0; i < LevelHarness.server.session.rules.actors.length; i++) { Actor a = LevelHarness.server.session.rules.actors[i]; System.out.println(a.getClass().getSimpleName() + " " + p(a.transform.position) + " pair " + a.transform.pair[0] + " flags " + Integer.toHexString(a.flags)); }
    }
}
