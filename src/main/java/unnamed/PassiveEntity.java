/*
 * Actor whose init, tick and event hooks do nothing; it only carries an owner, a cooldown and a
 * speed level.
 */
package unnamed;

public class PassiveEntity extends Actor
{
  public Actor owner;
  public int cooldown;
  public int speedLevel;

  public void init(boolean paramBoolean)
  {
  }

  public void onTick(int paramInt)
  {
  }

  public void onEvent(int paramInt)
  {
  }
}
