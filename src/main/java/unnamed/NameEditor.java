/*
 * Menu widget that edits a fixed-length text setting one character at a time. The only field is
 * PLAYERNAME, backed by GameConfig.playerName with a length of 8. toggleEditing enters editing
 * with the cursor at 0. increaseDigit and decreaseDigit step the character under the cursor
 * through a fixed cycle, and prevDigit and nextDigit move the cursor. load returns null for an
 * unknown field token.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class NameEditor extends Widget {
	private String label;
	private int fieldId;
	private int cursor;

	public NameEditor(MenuThread owner) {
		super(owner);
	}

	public boolean isSelectable() {
		return true;
	}

	public void toggleEditing() {
		if (!super.selected) {
			this.cursor = 0;
			super.selected = true;
		} else {
			super.selected = false;
		}
	}

	/**
	 * Steps backward through the same cycle as increaseDigit: 'a' goes to space, space to '-', '-'
	 * to '9', and '0' wraps to 'z'. The value must be longer than cursor.
	 */
	public void decreaseDigit() {
		byte[] chars = this.getValue().getBytes();
		switch (chars[this.cursor]) {
		case 97: {
			chars[this.cursor] = 32;
			break;
		}
		case 32: {
			chars[this.cursor] = 45;
			break;
		}
		case 45: {
			chars[this.cursor] = 57;
			break;
		}
		case 48: {
			chars[this.cursor] = 122;
			break;
		}
		default: {
			int n4 = this.cursor;
			--chars[n4];
			break;
		}
		}
		this.setValue(new String(chars));
	}

	/**
	 * Cycle order is '0' to '9', '-', space, 'a' to 'z', then back to '0'. Other bytes simply step
	 * by one.
	 */
	public void increaseDigit() {
		byte[] chars = this.getValue().getBytes();
		switch (chars[this.cursor]) {
		case 57: {
			chars[this.cursor] = 45;
			break;
		}
		case 45: {
			chars[this.cursor] = 32;
			break;
		}
		case 32: {
			chars[this.cursor] = 97;
			break;
		}
		case 122: {
			chars[this.cursor] = 48;
			break;
		}
		default: {
			int n4 = this.cursor;
			++chars[n4];
			break;
		}
		}
		this.setValue(new String(chars));
	}

	/**
	 * Moves the cursor right, stopping at maxLength()-1, which is 7 for the player name.
	 */
	public void prevDigit() {
		if (super.selected && this.cursor < this.maxLength() - 1) {
			++this.cursor;
		}
	}

	/**
	 * Moves the cursor left, stopping at 0.
	 */
	public void nextDigit() {
		if (super.selected && this.cursor > 0) {
			--this.cursor;
		}
	}

	public void render(Graphics3D g3d, Transform transform) {
		// -32640 is 0xFFFF8080, the same pink used by KeyBinding. White (-1) is used when the
		// widget is not editable or is being edited.
		int color = -32640;
		if (!this.editable || this.editable && super.selected) {
			color = -1;
		}
		String value = this.getValue();
		if (this.label.length() != 0) {
			GlyphText.renderText(this.label, super.posX, super.posY, g3d,
					transform, color, false);
			GlyphText.renderText(value, super.posX + 0.03F
					* (this.label.length() + 1), super.posY, g3d, transform,
					color, false);
		} else {
			GlyphText.renderText(value, super.posX, super.posY, g3d,
					transform, color, false);
		}
		// The character under the cursor is redrawn in pink at 0.03 per character from the value's
		// start.
		if (super.selected) {
			if (this.label.length() != 0) {
				GlyphText.renderText(value.charAt(this.cursor) + "",
						super.posX + 0.03F
								* (this.label.length() + 1 + this.cursor),
						super.posY, g3d, transform, -32640, false);
			} else {
				GlyphText.renderText(value.charAt(this.cursor) + "",
						super.posX + 0.03F
								* this.cursor,
						super.posY, g3d, transform, -32640, false);
			}
		}
	}

	public static Widget load(DataInputStream in, MenuThread owner) {
		NameEditor w = new NameEditor(owner);
		w.readPosition(in);
		// An unknown field makes load return null before the label is read.
		w.fieldId = NameEditor.fieldIdFromName(MenuThread.readToken(in));
		if (w.fieldId == -1) {
			return null;
		}
		w.label = MenuThread.readLine(in);
		return w;
	}

	public static int fieldIdFromName(String token) {
		if (token.equals("PLAYERNAME")) {
			return 0;
		}
		return -1;
	}

	private String getValue() {
		switch (this.fieldId) {
		case 0: {
			return GameConfig.playerName;
		}
		}
		return null;
	}

	private void setValue(String value) {
		switch (this.fieldId) {
		case 0: {
			GameConfig.playerName = value;
			break;
		}
		}
	}

	private int maxLength() {
		switch (this.fieldId) {
		case 0: {
			return 8;
		}
		}
		return -1;
	}
}
