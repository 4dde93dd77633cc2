package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;

public class MeshPool {
   public static Object NULL_KEY;
   public static Hashtable meshPool = new Hashtable();

   static {
       NULL_KEY = new Object();
   }


   private MeshPool() {
   }


   /**
    * Retrieves a SceneNode with the given mesh and texture, if one is 
    * available in the pool.  Otherwise, allocates a new SceneNode
    * for use.
    *
    * When the user is done with the SceneNode, it should be released back
    * into the pool via a call to release().
    *
    * @param mesh the mesh to use
    * @param texture the texture to use, or null for untextured
    * @return a SceneNode with the given appearance
    */
   public static SceneNode acquire(Mesh mesh, Texture2D texture) {
      //try to find pooled entry
      Hashtable entries = (Hashtable) meshPool.get(mesh);
      if (entries != null) {
          Object key = (texture == null ? NULL_KEY : texture);

          Vector v = (Vector) entries.get(key);
          if ((v == null) || (v.size() <= 0)) {
              //no pooled item
          }
          else {
              SceneNode n = (SceneNode) v.elementAt(v.size()-1);
              v.setSize(v.size()-1);
              n.addToScene();
              return n;
          }
      }

      //otherwise, instantiate a new node
      Mesh newMesh = (Mesh) mesh.duplicate();
      if (texture != null) {
         Appearance app = (Appearance) ((Object3D)newMesh.getAppearance(0)).duplicate();
         app.setTexture(1, (Texture2D) texture.duplicate());
         newMesh.setAppearance(0,app);
      }
      SceneNode newNode = new SceneNode(mesh, texture, newMesh);
      newNode.addToScene();
      return newNode;
   }


   /**
    * Release a SceneNode back into the pool, for later reuse.
    *
    * @param node the SceneNode to release
    */
   public static void release(SceneNode node) {
      //remove from scene graph
      node.removeFromScene();

      //handle group and mesh nodes specially
      if (node.ownsGroup) {
         while (node.group.getChildCount() != 0)
            node.group.removeChild(node.group.getChild(0));
         return;
      }
      if (!node.hasMesh)
         return;

      //find entry for associated mesh
      Hashtable entries = (Hashtable) meshPool.get(node.mesh);
      if (entries == null) {
         entries = new Hashtable();
         meshPool.put(node.mesh, entries);
      }

      //add to entry for associated texture
      Object key = (node.texture == null ? NULL_KEY : node.texture);
      
      Vector v = (Vector) entries.get(key);
      if (v == null) {
         v = new Vector();
         entries.put(key, v);
      }
      v.addElement(node);
   }



   //resets the MeshPool; this will clear the children of all pooled group
   //nodes and empty every pooled entry
   public static void clear() {
      Enumeration entries = meshPool.elements();
      while (entries.hasMoreElements()) {
         Hashtable entry = (Hashtable)entries.nextElement();
         Enumeration vectors = entry.elements();
         while (vectors.hasMoreElements()) {
            Vector v = (Vector)vectors.nextElement();
            for (int i=0; i < v.size(); i++) {
               SceneNode n = (SceneNode) v.elementAt(i);
               while (n.group.getChildCount() != 0)
                  n.group.removeChild(n.group.getChild(0));
            }
            v.setSize(0);
         }
         entry.clear();
      }
      meshPool.clear();
   }
}
