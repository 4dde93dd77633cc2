package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public class NumberDisplay {
    public int level = -1;
    public int maxValue;
    public int digitCount;
    public Mesh[] segments;
    private static Transform transform = new Transform();

    public NumberDisplay(int digitCount, float x, float y, Group ownerGroup) {
        this.digitCount = digitCount;

        // each digit has 11 meshes: the digits 0 to 9 and a minus sign
        segments = new Mesh[11 * this.digitCount];

        for (int digit = 0; digit < this.digitCount; digit++) {
            for (int segment = 0; segment < 11; segment++) {
                segments[digit * 11 + segment] = (Mesh) HudPanel.meshes[45 + segment].duplicate();
                // each digit should be 0.1f units to the right of the previous one
                segments[digit * 11 + segment].setTranslation(x + 0.1f * digit, y, 0.0f);
                segments[digit * 11 + segment].setRenderingEnable(false);
                ownerGroup.addChild(segments[digit * 11 + segment]);
            }
        }

        maxValue = 10;
        // 10 ^ digitCount - 1
        for (int i = 1; i < this.digitCount; i++) {
            maxValue *= 10;
        }
        maxValue--;
    }
    
    // allowNegatives, when true, allows a minus sign to be used
    public void setValue(int newLevel, boolean allowNegatives) {
        // if we're not allowing negative numbers, then a negative level is set to 0
        if (allowNegatives == false && newLevel < 0) {
            newLevel = 0;
        }
        
        if (newLevel == level) {
            return;
        }
        level = newLevel;

        // disable all of the segments
        for (int i = 0; i < segments.length; i++) {
            segments[i].setRenderingEnable(false);
        }
        
        // the value being drawn; level keeps the value that was set
        int value = level;
        // becomes 1 once a digit has been shown, so later zeros are drawn too
        int shown = 0;
        int startDigit = 0;

        // if it's a negative number
        if (value < 0) {
            // clamp to what fits in the digits after the minus sign
            if (value <= -((maxValue + 1) / 10)) {
                value = -((maxValue + 1) / 10 - 1);
            }

            // then we draw the magnitude
            value = -value;
            // and use a divisor of (maxValue + 1) / 100
            int divisor = (maxValue + 1) / 100;

            // turn on the minus sign
            segments[10].setRenderingEnable(true);
            // skip the first digit since we're showing a sign instead
            startDigit = 1;

            for (int d = startDigit; d < digitCount; d++) {
                // calculate the value for this digit
                int digitValue = value / divisor;

                // if we got a nonsense value, just set it to 0
                if (digitValue < 0 || digitValue > 9) {
                    System.err.println("*");
                    digitValue = 0;
                }

                // leading zeros are skipped, but the ones place is always drawn
                if (digitValue != 0 || shown != 0 || d == digitCount - 1) {
                    segments[d * 11 + digitValue].setRenderingEnable(true);
                    // no more digits will be skipped once we show an actual digit
                    shown = 1;
                }

                // simply subtract the part represented by digits we've already drawn
                value -= digitValue * divisor;
                divisor /= 10;
            }
        // we're drawing a positive number
        } else {
            // clamp to the largest value that fits
            if (value > maxValue) {
                value = maxValue;
            }

            // this is 100000 when there are 6 digits
            int divisor = (maxValue + 1) / 10;

            // we don't skip any digits
            startDigit = 0;

            // draw the digits
            for (int d = startDigit; d < this.digitCount; d++) {
                // calculate the value for this digit
                int digitValue = value / divisor;

                // if we got a nonsense value, just set it to 0
                if (digitValue < 0 || digitValue > 9) {
                    System.err.println("*");
                    digitValue = 0;
               }

                // leading zeros are skipped, but the ones place is always drawn
                if (digitValue != 0 || shown != 0 || d == digitCount - 1) {
                    // turn on this
                    segments[d * 11 + digitValue].setRenderingEnable(true);
                    // no more digits will be skipped once we show an actual digit
                    shown = 1;
                }

                // simply subtract the part represented by digits we've already drawn
                value -= digitValue * divisor;
                divisor /= 10;
            }
        }
   }

    public void clear() {
        for (int i = 0; i < segments.length; i++) {
            segments[i].setRenderingEnable(false);
        }
    }
}
