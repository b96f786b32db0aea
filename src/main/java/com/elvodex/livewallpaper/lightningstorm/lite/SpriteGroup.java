package com.elvodex.livewallpaper.lightningstorm.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds Cloud sprites and draws them in list order, so later children are drawn over earlier ones.
 */
public class SpriteGroup {
	
	private ArrayList<Cloud> children;
	private int childrenSize;
	private float cloudColorFactor;
	
	public SpriteGroup() {
		children = new ArrayList<Cloud>();
	}

	public void draw(GL10 gl) {
		childrenSize = children.size();		
		for (int i=0; i< childrenSize; i++) {
			children.get(i).draw(gl);
		}
	}

	public void drawSorted(GL10 gl) {
		// Sorting happens on every call. Collections.sort is stable, so clouds of equal size keep
		// their insertion order.
		Collections.sort(children, new CloudLayerComparator());

		draw(gl);
	}


	// orders by cloud size, smallest first
	public static class CloudLayerComparator implements Comparator<Cloud> {
		public final int compare(Cloud  tc1, Cloud tc2) {
			if (tc1.getCloudSize() < tc2.getCloudSize()) 
				return -1;
			else if (tc1.getCloudSize() > tc2.getCloudSize()) 
				return 1;
			else 
				return 0;
		}

	}

	// always draw lowest alpha first
	public static class CloudAlphaComparator implements Comparator<Cloud> {
		public final int compare(Cloud  tc1, Cloud tc2) {
			if (tc1.getCloudAlpha() < tc2.getCloudAlpha()) 
				return -1;
			else if (tc1.getCloudAlpha() > tc2.getCloudAlpha()) 
				return 1;
			else 
				return 0;
		}

	}

	public void release() {
	}



	/**
	 * @param index the position to insert at
	 * @param object the Sprite to insert
	 * @see java.util.ArrayList#add(int, Object)
	 */
	@SuppressWarnings("unchecked")
	public void add(int index, Sprite object) {
		((ArrayList) children).add(index, object);
	}

	/**
	 * @param object the Sprite to add
	 * @return always true
	 * @see java.util.ArrayList#add(Object)
	 */
	@SuppressWarnings("unchecked")
	public boolean add(Sprite object) {
		// Only Cloud instances may be passed. The raw cast skips the element type check, and any
		// other Sprite fails with ClassCastException once draw or sort reads it as a Cloud.
		return ((ArrayList) children).add(object);
	}

	/**
	 * 
	 * @see java.util.ArrayList#clear()
	 */
	public void clear() {
		children.clear();
	}

	/**
	 * @param location the index of the Sprite to return
	 * @return the Sprite at the specified location
	 * @see java.util.ArrayList#get(int)
	 */
	public Sprite get(int location) {
		return children.get(location);
	}

	/**
	 * @param location the index of the Sprite to be removed
	 * @return the removed Sprite
	 * @see java.util.ArrayList#remove(int)
	 */
	public Sprite remove(GL10 gl, int location) {
		// The gl argument is not used.
		return children.remove(location);
	}

	/**
	 * @param object the Sprite to remove
	 * @return true if this ArrayList was modified by this call; false otherwise
	 * @see java.util.ArrayList#remove(Object)
	 */
	public boolean remove(Object object) {
		return children.remove(object);
	}  

	/**
	 * @return the size of this SpriteGroup
	 * @see java.util.ArrayList#size()
	 */
	public int size() {
		return children.size();
	}

	public void sort() {
		Collections.sort(children, new CloudLayerComparator());
	}

	/**
	 * Returns the largest of the argument and every child's factor for this frame. With no
	 * children, the argument comes back unchanged.
	 */
	public float getHighestSceneColorFactor(float highestColorFactor) {
		cloudColorFactor = 0;		      
		childrenSize = children.size();		
		for (int i=0; i< childrenSize; i++) {
			cloudColorFactor = children.get(i).sceneColorFactorForFrame();		                
			highestColorFactor = Math.max(cloudColorFactor , highestColorFactor);
		}
		return highestColorFactor;
	}

	public void setTextureAtlasId(TextureAtlas mCloudsTextureAtlas) {
		for (Cloud tc : children) {
			tc.setTextureAtlasId(mCloudsTextureAtlas);
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		for (Sprite tc : children) {
			tc.onSurfaceChanged(gl, width, height);
		}
	}

	public void onResumeCallback() {
		for (Sprite tc : children) {
			tc.onResumeCallback();
		}
	}
}
