/*
 * Menu widget that rebinds one game action to a key. load reads a token, and keyIndexFromName maps
 * it to an action from 0 to 7. getBoundKey and setBoundKey read and write the matching GameConfig
 * key code. Selecting the widget clears the renderer's last key; the next setIndex call that sees
 * a nonzero key stores it as the binding and starts a cooldown of 1000, during which toggleEditing
 * is ignored.
 */
package unnamed;

import fallen.FallenMidlet;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class KeyBinding extends Widget {

	private String keyName = null;
	private int actionIndex = -1;
	/**
	 * Time left before the widget can be selected again; -1 and 0 both mean no wait.
	 */
	private int cooldown = -1;

	public KeyBinding(MenuThread owner) {
		super(owner);
	}

	/**
	 * The label is drawn first; the key name or the prompt follows it, offset by 0.03 per label
	 * character plus one space. Editable widgets use a pink tint instead of white.
	 */
	public void render(Graphics3D g3d, Transform transform) {
		int fg = 0xFFFFFFFF;
		if (this.editable) {
			fg = 0xFFFF8080;
		}
		if (this.keyName != null) {
			GlyphText.renderText(this.keyName, super.posX, super.posY, g3d,
					transform, fg, false);
		}
		if (!super.selected)
			GlyphText.renderText(
					KeyBinding.getKeyName(KeyBinding
							.getBoundKey(this.actionIndex)), super.posX + 0.03F
							* (this.keyName.length() + 1), super.posY, g3d,
					transform, fg, false);
		else
			GlyphText.renderText("press unbound key", super.posX + 0.03F
					* (this.keyName.length() + 1), super.posY, g3d, transform,
					fg, false);
	}

	public boolean isSelectable() {
		return true;
	}

	public void prevDigit() {
	}

	public void nextDigit() {
	}

	public void increaseDigit() {
	}

	public void decreaseDigit() {
	}

	public void toggleEditing() {
		if (this.cooldown > 0)
			return;
		if (!super.selected) {
			super.selected = true;
			// Clearing lastKey means a key pressed before selection is not taken as the new
			// binding.
			FallenMidlet.renderer.lastKey = 0;
		}
	}

	/**
	 * delta is elapsed time: it counts down the cooldown and, while the widget is selected, the
	 * first nonzero key ends selection and becomes the binding.
	 */
	public void setIndex(int delta) {
		if (this.cooldown > 0) {
			this.cooldown -= delta;
		}
		if (super.selected && FallenMidlet.renderer.lastKey != 0) {
			super.selected = false;
			KeyBinding
					.setBoundKey(this.actionIndex, FallenMidlet.renderer.lastKey);
			this.cooldown = 1000;
		}
	}

	/**
	 * An unknown token gives -1, for which getBoundKey returns 0 and setBoundKey changes nothing.
	 */
	public static int keyIndexFromName(String token) {
		if (token.equals("DOWN"))
			return 0;
		if (token.equals("UP"))
			return 1;
		if (token.equals("LEFT"))
			return 2;
		if (token.equals("RIGHT"))
			return 3;
		if (token.equals("STRAFE"))
			return 4;
		if (token.equals("FIRE1"))
			return 5;
		if (token.equals("FIRE2"))
			return 6;
		if (token.equals("MENUTOGGLE")) {
			return 7;
		}
		return -1;
	}

	public static int getBoundKey(int index) {
		switch (index) {
		case 0:
			return GameConfig.keyDownCode;
		case 1:
			return GameConfig.keyUpCode;
		case 2:
			return GameConfig.keyLeftCode;
		case 3:
			return GameConfig.keyRightCode;
		case 4:
			return GameConfig.keyStrafeCode;
		case 5:
			return GameConfig.keyFireCode;
		case 6:
			return GameConfig.keyAltCode;
		case 7:
			return GameConfig.keyMenuCode;
		}
		return 0;
	}

	public static void setBoundKey(int index, int keyCode) {
		switch (index) {
		case 0:
			GameConfig.keyDownCode = keyCode;
			break;
		case 1:
			GameConfig.keyUpCode = keyCode;
			break;
		case 2:
			GameConfig.keyLeftCode = keyCode;
			break;
		case 3:
			GameConfig.keyRightCode = keyCode;
			break;
		case 4:
			GameConfig.keyStrafeCode = keyCode;
			break;
		case 5:
			GameConfig.keyFireCode = keyCode;
			break;
		case 6:
			GameConfig.keyAltCode = keyCode;
			break;
		case 7:
			GameConfig.keyMenuCode = keyCode;
		}
	}

	/**
	 * The renderer's name is lowercased. If the renderer throws, "invalid key" is returned, and a
	 * null name passes through as null.
	 */
	public static String getKeyName(int keyCode) {
		String s = null;
		try {
			s = FallenMidlet.renderer.getKeyName(keyCode);
		} catch (Exception exception) {
			return "invalid key";
		}
		if (s != null) {
			s = s.toLowerCase();
		}
		return s;
	}

	/**
	 * Reads in a fixed order: position, action token, then the rest of the line as the label.
	 */
	public static Widget load(DataInputStream in, MenuThread owner) {
		KeyBinding w = new KeyBinding(owner);
		w.readPosition(in);
		w.actionIndex = KeyBinding.keyIndexFromName(MenuThread.readToken(in));
		w.keyName = MenuThread.readLine(in);
		return w;
	}
}
