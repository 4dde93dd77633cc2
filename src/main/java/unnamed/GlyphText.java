/*
 * Draws short strings from per-character meshes in HudPanel.meshes. renderText draws them at once;
 * setText keeps duplicated meshes in a scene group. The boolean picks the glyph set: large glyphs
 * from index 74, spaced 0.055, for letters and digits only, or small glyphs from index 0, spaced
 * 0.03, which also cover some punctuation. Each instance remembers its last text and meshes, so
 * setText can skip unchanged strings and clear can detach them.
 */
package unnamed;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexBuffer;

public class GlyphText
{
  /**
   * Last string given to setText; clear resets it to null, so the next setText always rebuilds.
   */
  public String text;
  /**
   * One slot per character of text; characters without a glyph leave their slot null.
   */
  public Mesh[] glyphs;
  /**
   * Shared scratch transform, overwritten for each glyph that renderText draws.
   */
  public static Transform tempTransform = new Transform();

  /**
   * Removes each glyph mesh from paramGroup, which should be the group setText added them to.
   */
  public void clear(Group paramGroup) {
    if (this.glyphs != null) {
      for (int i = 0; i < this.glyphs.length; i++)
        if (this.glyphs[i] != null) {
          paramGroup.removeChild(this.glyphs[i]);
          this.glyphs[i] = null;
        }
    }
    this.text = null;
  }

  /**
   * Draws each glyph at paramTransform post-translated by (paramFloat1 + spacing*j, paramFloat2,
   * 0). The shared mesh's default vertex color is set to paramInt only around its own render call,
   * then restored, so other users of that mesh keep their color. A character outside the chosen
   * set still takes up its spacing but draws nothing.
   */
  public static void renderText(String paramString, float paramFloat1, float paramFloat2, Graphics3D paramGraphics3D, Transform paramTransform, int paramInt, boolean paramBoolean)
  {
    Object localObject;
    int i;
    if (paramBoolean) {
      for (int j = 0; j < paramString.length(); j++) {
        tempTransform.set(paramTransform);
        // Example: with paramFloat1 = 0.1, the character at j = 2 sits at x = 0.1 + 0.11 = 0.21.
        tempTransform.postTranslate(paramFloat1 + 0.055F * j, paramFloat2, 0.0F);
        if ((paramString.charAt(j) >= 'a') && (paramString.charAt(j) <= 'z')) {
          // Large letters: 'a' to 'z' map to 74 to 99, so 'c' is 76. Upper-case letters match
          // neither range and draw nothing.
          localObject = HudPanel.meshes[(74 + (paramString.charAt(j) - 'a'))].getVertexBuffer();
          i = ((VertexBuffer)localObject).getDefaultColor();
          ((VertexBuffer)localObject).setDefaultColor(paramInt);
          paramGraphics3D.render(HudPanel.meshes[(74 + (paramString.charAt(j) - 'a'))], tempTransform);
          ((VertexBuffer)localObject).setDefaultColor(i);
        }
        if ((paramString.charAt(j) >= '0') && (paramString.charAt(j) <= '9')) {
          // Large digits follow the letters: '0' to '9' map to 100 to 109.
          localObject = HudPanel.meshes[(74 + 26 + (paramString.charAt(j) - '0'))].getVertexBuffer();
          i = ((VertexBuffer)localObject).getDefaultColor();
          ((VertexBuffer)localObject).setDefaultColor(paramInt);
          paramGraphics3D.render(HudPanel.meshes[(74 + 26 + (paramString.charAt(j) - '0'))], tempTransform);
          ((VertexBuffer)localObject).setDefaultColor(i);
        }
      }
    } else {
      for (int j = 0; j < paramString.length(); j++) {
        tempTransform.set(paramTransform);
        tempTransform.postTranslate(paramFloat1 + 0.03F * j, paramFloat2, 0.0F);
        if ((paramString.charAt(j) >= 'a') && (paramString.charAt(j) <= 'z')) {
          // Small set: letters at 0 to 25, digits at 26 to 35, ':' at 36, '.' and ',' at 37, '>'
          // at 38, '+' at 43 and '-' at 44.
          localObject = HudPanel.meshes[(paramString.charAt(j) - 'a')].getVertexBuffer();
          i = ((VertexBuffer)localObject).getDefaultColor();
          ((VertexBuffer)localObject).setDefaultColor(paramInt);
          paramGraphics3D.render(HudPanel.meshes[(paramString.charAt(j) - 'a')], tempTransform);
          ((VertexBuffer)localObject).setDefaultColor(i);
        }
        if ((paramString.charAt(j) >= '0') && (paramString.charAt(j) <= '9')) {
          localObject = HudPanel.meshes[(26 + (paramString.charAt(j) - '0'))].getVertexBuffer();
          i = ((VertexBuffer)localObject).getDefaultColor();
          ((VertexBuffer)localObject).setDefaultColor(paramInt);
          paramGraphics3D.render(HudPanel.meshes[(26 + (paramString.charAt(j) - '0'))], tempTransform);
          ((VertexBuffer)localObject).setDefaultColor(i);
        }
        if (paramString.charAt(j) == ':') {
          localObject = HudPanel.meshes[36].getVertexBuffer();
          i = ((VertexBuffer)localObject).getDefaultColor();
          ((VertexBuffer)localObject).setDefaultColor(paramInt);
          paramGraphics3D.render(HudPanel.meshes[36], tempTransform);
          ((VertexBuffer)localObject).setDefaultColor(i);
        }
        // Comma reuses the period glyph here.
        if ((paramString.charAt(j) == '.') || (paramString.charAt(j) == ',')) {
          localObject = HudPanel.meshes[37].getVertexBuffer();
          i = ((VertexBuffer)localObject).getDefaultColor();
          ((VertexBuffer)localObject).setDefaultColor(paramInt);
          paramGraphics3D.render(HudPanel.meshes[37], tempTransform);
          ((VertexBuffer)localObject).setDefaultColor(i);
        }
        if (paramString.charAt(j) == '-') {
          localObject = HudPanel.meshes[44].getVertexBuffer();
          i = ((VertexBuffer)localObject).getDefaultColor();
          ((VertexBuffer)localObject).setDefaultColor(paramInt);
          paramGraphics3D.render(HudPanel.meshes[44], tempTransform);
          ((VertexBuffer)localObject).setDefaultColor(i);
        }
        if (paramString.charAt(j) == '+') {
          localObject = HudPanel.meshes[43].getVertexBuffer();
          i = ((VertexBuffer)localObject).getDefaultColor();
          ((VertexBuffer)localObject).setDefaultColor(paramInt);
          paramGraphics3D.render(HudPanel.meshes[43], tempTransform);
          ((VertexBuffer)localObject).setDefaultColor(i);
        }
        if (paramString.charAt(j) == '>') {
          localObject = HudPanel.meshes[38].getVertexBuffer();
          i = ((VertexBuffer)localObject).getDefaultColor();
          ((VertexBuffer)localObject).setDefaultColor(paramInt);
          paramGraphics3D.render(HudPanel.meshes[38], tempTransform);
          ((VertexBuffer)localObject).setDefaultColor(i);
        }
      }
    }
  }

  /**
   * Returns at once if paramString equals the stored text. Otherwise it removes the old meshes
   * from paramGroup, duplicates one mesh per supported character, translates it to its slot and
   * adds it to paramGroup. Position and size are not part of that check, so the same text with a
   * new position keeps its old placement.
   */
  public void setText(String paramString, float paramFloat1, float paramFloat2, boolean paramBoolean, Group paramGroup) {
    if ((this.text != null) && (paramString.equals(this.text))) {
      return;
    }
    if (this.glyphs != null) {
      for (int i = 0; i < this.glyphs.length; i++)
        if (this.glyphs[i] != null) {
          paramGroup.removeChild(this.glyphs[i]);
          this.glyphs[i] = null;
        }
    }
    // glyphs has one slot per character, so glyph i always belongs to character i.
    this.text = new String(paramString);
    this.glyphs = new Mesh[paramString.length()];
    if (paramBoolean)
      for (int i = 0; i < paramString.length(); i++) {
        if ((paramString.charAt(i) >= 'a') && (paramString.charAt(i) <= 'z')) {
          this.glyphs[i] = ((Mesh)HudPanel.meshes[(74 + (paramString.charAt(i) - 'a'))].duplicate());
        }
        if ((paramString.charAt(i) >= '0') && (paramString.charAt(i) <= '9')) {
          this.glyphs[i] = ((Mesh)HudPanel.meshes[(74 + 26 + (paramString.charAt(i) - '0'))].duplicate());
        }
        // Characters without a glyph keep a null slot but still advance the x offset.
        if (this.glyphs[i] == null) continue;
        this.glyphs[i].translate(paramFloat1 + 0.055F * i, paramFloat2, 0.0F);
        paramGroup.addChild(this.glyphs[i]);
      }
    else
      for (int i = 0; i < paramString.length(); i++) {
        if ((paramString.charAt(i) >= 'a') && (paramString.charAt(i) <= 'z')) {
          this.glyphs[i] = ((Mesh)HudPanel.meshes[(paramString.charAt(i) - 'a')].duplicate());
        }
        if ((paramString.charAt(i) >= '0') && (paramString.charAt(i) <= '9')) {
          this.glyphs[i] = ((Mesh)HudPanel.meshes[(26 + (paramString.charAt(i) - '0'))].duplicate());
        }
        // This small set has ':', '.', '-' and '+' but no ',' or '>', so those draw in renderText
        // but not here.
        if (paramString.charAt(i) == ':') {
          this.glyphs[i] = ((Mesh)HudPanel.meshes[36].duplicate());
        }
        if (paramString.charAt(i) == '.') {
          this.glyphs[i] = ((Mesh)HudPanel.meshes[37].duplicate());
        }
        if (paramString.charAt(i) == '-') {
          this.glyphs[i] = ((Mesh)HudPanel.meshes[44].duplicate());
        }
        if (paramString.charAt(i) == '+') {
          this.glyphs[i] = ((Mesh)HudPanel.meshes[43].duplicate());
        }
        if (this.glyphs[i] == null) continue;
        this.glyphs[i].translate(paramFloat1 + 0.03F * i, paramFloat2, 0.0F);
        paramGroup.addChild(this.glyphs[i]);
      }
  }
}
