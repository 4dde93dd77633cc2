/*
 * A full-screen MIDP game canvas that shows a loading image when created and tracks input.
 * keyPressed and keyReleased set or clear one held flag per key code configured in GameConfig, and
 * keys not configured there land in lastKey. getKeyState folds the held flags into a GameCanvas
 * key bitmask. The flags and the Display are static, so every instance shares them, and display is
 * assigned only in the constructor.
 */
package unnamed;

import fallen.FallenMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Graphics3D;

public class GameScreen extends GameCanvas
{

	private static boolean keyDownHeld;

	private static boolean keyUp;

	private static boolean keyLeftHeld;

	private static boolean keyRightHeld;

	public static Display display;

	private static boolean gameAHeld;

	private static boolean gameBHeld;

	private static boolean strafeHeld;

	private static boolean gameCHeld;

	private static boolean spareKeyHeld;

	private static boolean auxKeyHeld;

	private static boolean optionKeyHeld;

	public int lastKey;

	public Graphics graphics;

	public Graphics3D graphics3D;

	public boolean isCurrent()
	{
		if (display.getCurrent() != this)
			return false;
		return true;
	}

	public void keyPressed(int keycode)
	{

		if (keycode == GameConfig.keyDownCode)
		{
			keyDownHeld = true;
		} else if (keycode == GameConfig.keyUpCode)
		{
			keyUp = true;
		} else if (keycode == GameConfig.keyLeftCode)
		{
			keyLeftHeld = true;
		} else if (keycode == GameConfig.keyRightCode)
		{
			keyRightHeld = true;
		} else if (keycode == GameConfig.keyStrafeCode)
		{
			strafeHeld = true;
		} else if (keycode == GameConfig.keyFireCode)
		{
			gameAHeld = true;
		} else if (keycode == GameConfig.keyAltCode)
		{
			gameBHeld = true;
		} else if (keycode == GameConfig.keyMenuCode)
		{
			gameCHeld = true;
		} else
		{

			// keyReleased does not clear this, so it keeps the last unmapped key pressed.
			lastKey = keycode;
		}
	}

	public void keyReleased(int keycode)
	{

		if (keycode == GameConfig.keyDownCode)
		{
			keyDownHeld = false;
		} else if (keycode == GameConfig.keyUpCode)
		{
			keyUp = false;
		} else if (keycode == GameConfig.keyLeftCode)
		{
			keyLeftHeld = false;
		} else if (keycode == GameConfig.keyRightCode)
		{
			keyRightHeld = false;
		} else if (keycode == GameConfig.keyStrafeCode)
		{
			strafeHeld = false;
		} else if (keycode == GameConfig.keyFireCode)
		{
			gameAHeld = false;
		} else if (keycode == GameConfig.keyAltCode)
		{
			gameBHeld = false;
		} else if (keycode == GameConfig.keyMenuCode)
		{
			gameCHeld = false;
		}
	}

	public void keyRepeated(int i)
	{
	}

	public GameScreen()
	{
		// false means key events are not suppressed, so keyPressed and keyReleased are still
		// delivered.
		super(false);

		lastKey = 0;
		setFullScreenMode(true);
		graphics = getGraphics();
		graphics3D = Graphics3D.getInstance();
		display = Display.getDisplay(FallenMidlet.instance);
		display.setCurrent(this);
		try
		{
			Image image = Image.createImage("/loading.png");
			// In portrait the image is drawn rotated 90 degrees. Any failure, such as a missing
			// resource, is swallowed and leaves the screen as it is.
			if (getWidth() > getHeight())
			{
				graphics.drawRegion(image, 0, 0, image.getWidth(), image
						.getHeight(), 0, 0, 0, Graphics.LEFT
						| Graphics.TOP);
			} else
			{
				graphics.drawRegion(image, 0, 0, image.getWidth(), image
						.getHeight(), Sprite.TRANS_ROT90, 0, 0,
						Graphics.LEFT | Graphics.TOP);
			}
			image = null;
			flushGraphics();
		} catch (Exception exception)
		{
		}
	}

	public void refreshGraphics()
	{
		// Fetches a fresh Graphics for the off-screen buffer, replacing the one taken in the
		// constructor.
		graphics = getGraphics();
	}

	public void resetCamera()
	{
		// Clears the camera and all lights so the next 3D frame starts without state from the
		// previous one.
		graphics3D.setCamera(null, null);
		graphics3D.resetLights();
	}

	public int getKeyState(boolean arg)
	{
		if (display.getCurrent() != this
				|| !this.isCurrent())
		{
			return 0;
		}

		// With arg false the bitmask comes only from the held flags, and the strafe key reports as
		// FIRE_PRESSED. Example: holding the up and fire keys gives UP_PRESSED | GAME_A_PRESSED.
		if (!arg)
		{
			int keystate = 0;

			if (keyDownHeld)
				keystate |= GameCanvas.DOWN_PRESSED;

			if (keyUp)
				keystate |= GameCanvas.UP_PRESSED;

			if (keyLeftHeld)
				keystate |= GameCanvas.LEFT_PRESSED;

			if (keyRightHeld)
				keystate |= GameCanvas.RIGHT_PRESSED;

			if (strafeHeld)
				keystate |= GameCanvas.FIRE_PRESSED;

			if (gameAHeld)
				keystate |= GameCanvas.GAME_A_PRESSED;

			if (gameBHeld)
				keystate |= GameCanvas.GAME_B_PRESSED;

			if (gameCHeld)
				keystate |= GameCanvas.GAME_C_PRESSED;

			return keystate;
		} else
		{

			// With arg true the hardware key states are used instead. The game A to D bits are
			// masked off, and only GAME_C is restored from the menu key flag.
			getKeyStates();
			int keyStates = getKeyStates();
			int keystate = keyStates & ~(GameCanvas.GAME_A_PRESSED
					| GameCanvas.GAME_B_PRESSED |
					GameCanvas.GAME_C_PRESSED |
					GameCanvas.GAME_D_PRESSED);
			if (gameCHeld)
				keystate |= GameCanvas.GAME_C_PRESSED;
			return keystate;
		}
	}

}
