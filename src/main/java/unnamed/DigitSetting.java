/*
 * A menu field that edits one numeric network setting in GameConfig one decimal digit at a time:
 * the server port or one byte of the server IP. toggleEditing enters edit mode and puts the cursor
 * on the ones digit. nextDigit and prevDigit move the cursor, and increaseDigit and decreaseDigit
 * add or subtract the power of ten under it, writing straight into GameConfig. render draws the
 * label and the zero-padded value, then draws the digit under the cursor again in a highlight
 * colour.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class DigitSetting extends Widget {
    private String label;
    private int setting;
    /**
     * Cursor position counted from the right, where 0 is the ones digit and 2 is the hundreds
     * digit.
     */
    private int digit;

    public DigitSetting(MenuThread menuThread) {
        super(menuThread);
    }

    public boolean isSelectable() {
        return true;
    }

    public void toggleEditing() {
        if (!super.selected) {
            digit = 0;
            super.selected = true;
        } else super.selected = false;
    }

    /**
     * setValue throws away any result out of range. For example, an octet of 5 with the cursor on
     * the tens digit gives 5 - 10 = -5, which is rejected, so the value stays 5.
     */
    public void decreaseDigit() {
        setValue(getValue() - getPlaceValue());
    }

    public void increaseDigit() {
        setValue(getValue() + getPlaceValue());
    }

    public void nextDigit() {
        // The cursor stops at the highest digit: index 4 for the port (five digits) and 2 for an
        // octet (three digits).
        if (super.selected && digit < getDigitCount() - 1) digit++;
    }

    public void prevDigit() {
        if (super.selected && digit > 0) digit--;
    }

    public void render(Graphics3D graphics3D, Transform transform) {
        int color;
        // The condition reduces to editable and not selected, which uses the alternate colour;
        // every other case uses -1.
        if (super.editable && (!super.editable || !super.selected))
            color = -32640;
        else color = -1;
        String s = formatValue();
        if (label.length() != 0) {
            GlyphText.renderText(label, super.posX, super.posY, graphics3D, transform, color, false);
            // The value starts one character width (0.03) per label character plus one for the
            // gap.
            GlyphText.renderText(s, super.posX + 0.03F * (label.length() + 1), super.posY, graphics3D, transform, color, false);
        } else GlyphText.renderText(s, super.posX, super.posY, graphics3D, transform, color, false);
        // Digit index digit counts from the right. With label "PORT", value "08080" and digit 1,
        // character index 3 is redrawn at posX + 0.03 * (4 + 5 - 1) = posX + 0.24, the same column
        // where the value's fourth character sits.
        if (super.selected)
            if (label.length() != 0) GlyphText.renderText(new StringBuffer().append("").append(s.charAt((s.length() - digit) - 1)).toString(), super.posX + 0.03F * (label.length() + s.length() - digit), super.posY, graphics3D, transform, -65536, false);
            else GlyphText.renderText(new StringBuffer().append("").append(s.charAt((s.length() - digit) - 1)).toString(), super.posX + 0.03F * ((s.length() - digit) - 1), super.posY, graphics3D, transform, -65536, false);
    }

    public static Widget load(DataInputStream stream, MenuThread menuThread) {
        DigitSetting digitSetting = new DigitSetting(menuThread);
        digitSetting.readPosition(stream);
        // An unknown key returns null. The key is read as one token, and the rest of the line
        // becomes the label, which may be empty.
        digitSetting.setting = keyIndex(MenuThread.readToken(stream));
        if (digitSetting.setting == -1) return null;
        digitSetting.label = MenuThread.readLine(stream);
        return digitSetting;
    }

    public static int keyIndex(String s) {
        if (s.equals("SERVERPORT")) return 0;
        if (s.equals("SERVERIP1")) return 1;
        if (s.equals("SERVERIP2")) return 2;
        if (s.equals("SERVERIP3")) return 3;
        if (s.equals("SERVERIP4")) return 4;
        else return -1;
    }

    private int getValue() {
        switch (setting) {
            case 0:
                return GameConfig.serverPort;
            case 1:
                // SERVERIP1 is the most significant byte. For serverIp 0x0A000001, octet 1 is 10
                // and octet 4 is 1; the mask removes sign-extended bits when the top byte is 128
                // or more.
                return (GameConfig.serverIp >> 24) & 0xff;
            case 2:
                return (GameConfig.serverIp >> 16) & 0xff;
            case 3:
                return (GameConfig.serverIp >> 8) & 0xff;
            case 4:
                return GameConfig.serverIp & 0xff;
            default:
                return -1;
        }
    }

    private void setValue(int value) {
        // Rejects out-of-range values instead of clamping them, which is what keeps each octet
        // within one byte before it is shifted in.
        if (value < 0 || value > getMaxValue()) return;
        switch (setting) {
            case 0:
                GameConfig.serverPort = value;
                break;

            case 1:
                // Clears only the target byte and then ORs in the new value, so the other three
                // octets are kept.
                GameConfig.serverIp = GameConfig.serverIp & 0xffffff;
                GameConfig.serverIp |= value << 24;
                break;

            case 2:
                GameConfig.serverIp = GameConfig.serverIp & ~0xff0000;
                GameConfig.serverIp |= value << 16;
                break;

            case 3:
                GameConfig.serverIp = GameConfig.serverIp & ~0xff00;
                GameConfig.serverIp |= value << 8;
                break;

            case 4:
                GameConfig.serverIp = GameConfig.serverIp & ~255;
                GameConfig.serverIp |= value;
                break;
        }
    }

    private int getMaxValue() {
        switch (setting) {
            case 0:
                return 65535;

            case 1:
            case 2:
            case 3:
            case 4:
                return 255;
        }
        return -1;
    }

    /**
     * Counts the decimal digits of the maximum: 65535 gives 5 and 255 gives 3.
     */
    private int getDigitCount() {
        int digits = 0;
        int l = getMaxValue();
        while (l > 0) {
            l /= 10;
            digits++;
        }
        return digits;
    }

    /**
     * Returns 10 raised to the cursor position: 1, 10, 100 and so on.
     */
    private int getPlaceValue() {
        int l = 1;
        for (int i = 0; i < digit; i++) l *= 10;
        return l;
    }

    private String formatValue() {
        String s;
        // Pads with leading zeros to the full digit count, so port 80 shows as "00080" and octet 7
        // shows as "007".
        for (s = new StringBuffer().append("").append(getValue()).toString(); s.length() < getDigitCount(); s = new StringBuffer().append("0").append(s).toString()) ;
        return s;
    }
}
