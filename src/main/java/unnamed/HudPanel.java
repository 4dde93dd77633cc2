/*
 * Builds a heads-up panel as an M3G scene Group of number displays, mesh items and text labels,
 * and draws it from a NodeInfo. loadMeshes fills the shared static mesh array and initialises
 * ModelRenderer. The constructor creates the displays and items for one root Group. placeTransform
 * sets the panel's view transform, and render updates the children from the info and then draws
 * root with it. render reads the fields that clear sets to null, so it must not follow clear.
 */
package unnamed;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;

public class HudPanel {
	public static final int[] selectorIds = new int[] { 56 };
	public static final int[] backgroundIds = new int[] { 57 };
	/**
	 * statusIds and labelIds are indexed together: parentId 0 uses index 0, 2 uses 1, and 4 uses
	 * 2.
	 */
	public static final int[] statusIds = new int[] { 58, 63, 61 };
	public static final int[] labelIds = new int[] { 59, 62, 60 };
	/**
	 * Stays null if Loader.load throws, because the catch ignores the exception.
	 */
	public static Mesh[] meshes;
	
	public Group root;

	public NumberDisplay leftSlot;
	public NumberDisplay rightSlot;
	public NumberDisplay healthSlot;
	public NumberDisplay energySlot;
	
	public MeshItem counter;
	public MeshItem icon;
	public MeshItem badge;
	public MeshItem caption;
	public MeshItem marker;
	public GlyphText[] labels;
	
	public Transform transform = new Transform();

	public HudPanel() {
		this.transform = new Transform();
		this.root = new Group();
		
		this.leftSlot = new NumberDisplay(2, -0.5f, -0.3f, root);
		this.rightSlot = new NumberDisplay(2, 0.3f, -0.3f, root);
		this.healthSlot = new NumberDisplay(3, -0.5f, 0.3f, root);
		this.energySlot = new NumberDisplay(3, -0.0f, 0.3f, root);
		
		this.counter = new MeshItem();
		this.icon = new MeshItem();
		this.badge = new MeshItem();
		this.caption = new MeshItem();
		this.marker = new MeshItem();
	}

	public void clear() {
		// Always removes index 0, since each removal shifts the remaining children down.
		while (root.getChildCount() != 0) {
			root.removeChild(root.getChild(0));
		}
		
		this.leftSlot = null;
		this.rightSlot = null;
		this.healthSlot = null;
		this.energySlot = null;
		this.counter = null;
		this.icon = null;
		this.badge = null;
		this.caption = null;
		this.marker = null;
	}
	
	public static void loadMeshes() {
		try {
			Object3D[] objs = Loader.load("/interface.m3g");
			HudPanel.meshes = new Mesh[objs.length];
			for (int i=0; i<objs.length; i++) {
				// A loaded object that is not a Mesh throws ClassCastException here, which the
				// catch absorbs, leaving the array partly filled.
				HudPanel.meshes[i] = (Mesh)objs[i];
			}
			objs = null;
		} catch (Exception ex) {}
		
		// Runs whether or not loading succeeded.
		ModelRenderer.init();
	}
	
	public void placeTransform(Transform transform, float aspect, float dx, float dy) {
		this.transform.set(transform);
		// Post-multiplying means points are scaled first and then translated, so the scale does
		// not change this offset; dy 2 gives z -2.2.
		this.transform.postTranslate(0.0f, 0.0f, -dy * 1.1f);
		// A positive dx gives a negative y scale, which flips the panel vertically.
		this.transform.postScale(aspect, -dx, 1.0f);
	}
	
	public void render(NodeInfo info, Graphics3D g3d) {
		this.healthSlot.setValue(info.originZ, false);
		this.energySlot.setValue(info.flags, false);
		this.counter.setMesh(HudPanel.backgroundIds[0], -0.2f, 0.30f, root);
		this.icon.setMesh(HudPanel.selectorIds[0], 0.3f, 0.3f, root);
		
		// Cases 1 and 3, and any unlisted value, leave the badge, caption and both slots as last
		// set.
		switch (info.parentId) {
			case 0:
				this.badge.setMesh(HudPanel.statusIds[0], -0.5f, -0.5f, root);
				this.caption.setMesh(HudPanel.labelIds[0], 0.3f, -0.5f, root);
				this.leftSlot.setValue(info.originX, false);
				this.rightSlot.setValue(info.originY, false);
				break;
			case 1:
				break;
			case 2:
				this.badge.setMesh(HudPanel.statusIds[1], -0.5f, -0.5f, root);
				this.caption.setMesh(HudPanel.labelIds[1], 0.3f, -0.5f, root);
				this.leftSlot.setValue(info.originX, false);
				this.rightSlot.clear();
				break;
			case 3:
				break;
			case 4:
				this.badge.setMesh(HudPanel.statusIds[2], -0.5f, -0.5f, root);
				this.caption.setMesh(HudPanel.labelIds[2], 0.3f, -0.5f, root);
				this.leftSlot.setValue(info.originX, false);
				this.rightSlot.setValue(info.originY, false);
				break;
		}
		
		if (info.nodeIds != null) {
			// Labels are rebuilt only when their count changes, and the old ones are cleared from
			// root first.
			if (this.labels == null || this.labels.length != info.nodeIds.length) {
				if (this.labels != null) {
					for (int i=0; i<this.labels.length; i++) {
						this.labels[i].clear(root);
					}
					this.labels = null;
				}
				
				this.labels = new GlyphText[info.nodeIds.length];
				for (int i=0; i<info.nodeIds.length; i++) {
					this.labels[i] = new GlyphText();
				}
			}
			
			for (int i=0; i<info.nodeIds.length; i++) {
				// Integer.MIN_VALUE marks a name shown without an id. Name "A" with id 5 shows "A
				// 5", and row 2 sits at y -0.5 + 2 * 0.055 = -0.39.
				if (info.nodeIds[i] != Integer.MIN_VALUE) {
					this.labels[i].setText(""+info.nodeNames[i]+" "+info.nodeIds[i], -0.2f, -0.5f + i * 0.055f, false, root);
				} else {
					this.labels[i].setText("" + info.nodeNames[i], -0.2f, -0.5f + i * 0.055f, false, root);
				}
			}
		} else if (this.labels != null) {
			for (int i=0; i<this.labels.length; i++) {
				this.labels[i].clear(root);
			}
			this.labels = null;
		}
		
		g3d.render(this.root, this.transform);
	}

}
