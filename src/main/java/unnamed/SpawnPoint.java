/*
 * A marker actor whose init, tick and event hooks all do nothing, so it keeps only inherited
 * state.
 */
package unnamed;

public class SpawnPoint extends Actor {
        
        public void init(boolean isServer) {
        }
        
        public void onTick(int frameTick) {
        }
        
        public void onEvent(int frameTick) {
        }
}
