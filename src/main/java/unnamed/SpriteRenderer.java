/*
 * Draws one of HudPanel's meshes at an offset in the plane of a given transform, reusing a static
 * Transform and Random.
 */
package unnamed;

import java.util.Random;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

public class SpriteRenderer
{

	private static Transform tempTransform;

	private static Random random;

	public static void renderSprite(int index, float x, float y, Graphics3D g3d, Transform orientationRef, int poseIndex, float colorValue)
	{
		// Copies the orientation, then shifts it by x and y. Only poseIndex 0 draws anything.
		tempTransform.set(orientationRef);
		tempTransform.postTranslate(x, y, 0);

		switch (poseIndex)
		{
		case 0:
			// jitter the texture while rendering, then restore it
			Transformable t = HudPanel.meshes[index].getAppearance(0).getTexture(0);
			// The offsets lie in [0, 1) on each axis.
			t.setTranslation(random.nextFloat(), random.nextFloat(), 0);
			g3d.render(HudPanel.meshes[index], tempTransform);
			t.setTranslation(0, 0, 0);
			break;
		}
	}

	static
	{
		tempTransform = new Transform();
		random = new Random();
	}
}
