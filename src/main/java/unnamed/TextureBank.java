/*
 * Keeps three parallel arrays in which index i describes one animated texture: the texture, its
 * animation mode and an optional override target. resolveTextures swaps each entry for the
 * matching Texture2D object inside loaded meshes, so later changes reach the textures actually
 * drawn. applyTextureOverrides then copies target textures into unit 1, and animate moves texture
 * transforms each frame from a shared offset.
 */
package unnamed;

import java.util.Random;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transformable;

// this is used for game specific texture animation effects

public class TextureBank
{
    /**
     * All three arrays must have the same length; lookups loop over textures.length and animate
     * over textureModes.length.
     */
    public static Texture2D textures[]; // array of textures
    public static int textureModes[]; // texture animation modes
    public static int textureTargets[]; // texture overrides
    /**
     * Grows by delta / 1000 per animate call and wraps back into [0, 1].
     */
    private static float scrollOffset = 0.0f;	
    private static Random random = new Random();

    private TextureBank() { }

    /**
     * Matches by object identity, so only entries already swapped by resolveTextures can match a
     * mesh texture; -1 means the texture is not in the bank.
     */
    private static int getTextureMode( Texture2D image )
    {
        // linear search to find the matching mode
        for ( int i = 0; i < textures.length; i++ )
        {
            if ( textures[i] == image )
                return textureModes[i];
        }
        // no match found
        return -1;
    }

    private static int getTextureTarget( Texture2D image )
    {
        // linear search to find target
        for ( int i = 0; i < textures.length; i++ )
        {
            if ( textures[i] == image )
                return textureTargets[i];
        }
        // no match found
        return -1;
    }

    public static void resolveTextures( Mesh[] meshList )
    {
    	// this method sets each texture to a reference to
    	// matching texture2d object found in geometry
        int i, j;
        Image2D image;
        Appearance appearance;
        Texture2D texture = null;

        // For each bank entry, every submesh of every mesh is searched for a texture on unit 0 or
        // 1 that uses the same Image2D object.
        for ( i = 0; i < textures.length; i++ )
        {
            // find first matching texture
            image = textures[i].getImage();
            for ( j = 0; j < meshList.length; j++ )
            {
                if ( meshList[j] == null )
                    continue;
                int k;
                for ( k = 0; k < meshList[j].getSubmeshCount(); k++ )
                {
                    appearance = meshList[j].getAppearance( k );
                    if ( appearance == null )
                        continue;
                    // check current texture slot
                    texture = appearance.getTexture( 0 );
                    if ( texture != null && texture.getImage() == image )
                        break;
                    // check secondary texture slot
                    texture = appearance.getTexture( 1 );
                    if ( texture != null && texture.getImage() == image )
                        break;
                }
                // k below the submesh count means the inner loop stopped on a match, and the outer
                // loop stops too.
                if ( k != meshList[j].getSubmeshCount() )
                    break;
            }
            // store texture
            if ( j != meshList.length )
                textures[i] = texture;
        }
    }

    public static void applyTextureOverrides( Mesh[] meshList )
    {
        // transfer overrides to secondary texture slots
        for ( int i = 0; i < meshList.length; i++ )
        {
            if ( meshList[i] == null )
                continue;
            for ( int j = 0; j < meshList[i].getSubmeshCount(); j++ )
            {
                Appearance appearance = meshList[i].getAppearance( j );
                if ( appearance == null )
                    continue;
                // skip textures with mode 0
                Texture2D texture = appearance.getTexture( 0 );
                // Mode 0 submeshes are left alone; any other mode sets unit 1 to the bank texture
                // at the entry's target index, where the entry has a target.
                switch ( getTextureMode( texture ) )
                {
                    case 0:
                        continue;
                    default:
                        int target = getTextureTarget( texture );
                        if ( target != -1 )
                            appearance.setTexture( 1, textures[target] );
                        break;
                }
            }
        }
    }

    public static void animate( int delta )
    {
        // update texture animation
        scrollOffset += (float) delta * ( 1.0f / 1000.0f );
        // One subtraction wraps the offset; for example 0.9 + 0.3 = 1.2 becomes 0.2.
        if ( scrollOffset > 1.0f )
            scrollOffset -= 1.0f;
        for ( int i = 0; i < textureModes.length; i++ )
        {
            switch ( textureModes[i] )
            {
                case 1:  // basic up vertical scrolling
                	// Entries with a target are overrides and are never moved here; only entries
                	// whose target is -1 are animated.
                	if ( textureTargets[i] != -1 )
                        continue;
                    ( (Transformable) textures[i] ).setTranslation( 0.0f, scrollOffset, 0.0f );
                    break;
                case 2:  // basic down vertical scrolling
                	if ( textureTargets[i] != -1 )
                        continue;
                    ( (Transformable) textures[i] ).setTranslation( 0.0f, -scrollOffset, 0.0f );
                    break;
                case 3:  // basic right horizontal scrolling
                	if ( textureTargets[i] != -1 )
                        continue;
                    ( (Transformable) textures[i] ).setTranslation( scrollOffset, 0.0f, 0.0f );
                    break;
                case 4:  // basic left horizontal scrolling
                	if ( textureTargets[i] != -1 )
                        continue;
                    ( (Transformable) textures[i] ).setTranslation( -scrollOffset, 0.0f, 0.0f );
                    break;
                case 5: // random horizontal offset with vertical scrolling
                	if ( textureTargets[i] != -1 )
                        continue;
                    ( (Transformable) textures[i] ).setTranslation( random.nextFloat(), scrollOffset, 0.0f );
                    break;
                case 6:  // texture rotation
                	if ( textureTargets[i] != -1 )
                        continue;
                    ( (Transformable) textures[i] ).setOrientation( scrollOffset * 360.0f, 0.0f, 0.0f, 1.0f );
                    break;
                case 7: // pulse texture scale
                	if ( textureTargets[i] != -1 )
                        continue;
                	// The scale is 0.75 at offset 0, peaks at 1.25 at 0.5 and returns to 0.75 at
                	// 1.
                	float scale = 0.75f + 0.5f * (float)Math.sin( scrollOffset * Math.PI );
                    ( (Transformable) textures[i] ).setScale( scale, scale,  scale );
                    break;
                default:
                    break;
            }
        }
    }
}
