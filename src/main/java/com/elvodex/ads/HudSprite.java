/*
 * Base class for 2D overlay sprites whose position is the sum of a parent offset, a base offset,
 * their own left and top, and a horizontal offset. The screen-edge tests use only base plus own
 * position against the scaled background size, with a margin of one sprite width or height.
 * createBounds takes a snapshot of a rectangle and its outline vertices. isWithinBounds and
 * drawBounds use that snapshot, so it must be rebuilt after the sprite moves.
 */
package com.elvodex.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;
import com.elvodex.livewallpaper.lightningstorm.lite.ResourceManager;
import com.elvodex.livewallpaper.lightningstorm.lite.SceneRenderer;
import com.elvodex.livewallpaper.tools.Utils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/*
 * base class for in-game hud ui sprites
 */
public class HudSprite extends Sprite
{
   private static final String LOGTAG = Prefs.createLogtag(HudSprite.class.getSimpleName());
   /**
    * Each vertex holds x, y and z; four vertices outline the bounds.
    */
   private static final int FIELDS_PER_POINT = 3;
   private static final int NUM_VERTEX_POINTS = 4;

   private static final boolean DRAW_BOUNDING_BOXES = false;
   protected float scale = 1f;

   /**
    * The factor is zero, so the padding is zero at any scale.
    */
   static final float DEFAULT_WITHIN_BOUNDS_PADDING = 0 * ResourceManager.scale;
   protected float withinBoundsPadding = DEFAULT_WITHIN_BOUNDS_PADDING;

   /**
    * Added into getLeftX and getTopY, but not into the screen-edge tests.
    */
   protected float parentLeft = 0;
   protected float parentTop = 0;

   protected float baseLeft = 0; // offset from the parent's left
   protected float baseTop = 0; // offset from the parent's top
   protected float left = 0;
   protected float top = 0;

   /**
    * Added only to the horizontal position in getLeftX, not to the edge tests or to getTopY.
    */
   public double offset = 0;


   /**
    * Empty until createBounds runs, and an empty RectF contains no point.
    */
   private RectF bounds = new RectF();
   private float[] boundVertices = null;
   private FloatBuffer boundVertexBuffer = null;


   public HudSprite(Context context, Bitmap bitmapIn, float scale)
   {
      super(context, bitmapIn, scale);
   }

   protected boolean isPastScreenEdgeLeft()
   {
      return isPastScreenEdgeLeft(0);
   }

   protected boolean isPastScreenEdgeRight()
   {
      return isPastScreenEdgeRight(0);
   }

   protected boolean isPastScreenEdgeTop()
   {
      return isPastScreenEdgeTop(0);
   }

   protected boolean isPastScreenEdgeBottom()
   {
      return isPastScreenEdgeBottom(0);
   }

   protected boolean isVisibleOnscreen()
   {
      return !isPastScreenEdgeLeft() && !isPastScreenEdgeTop() && !isPastScreenEdgeRight() && !isPastScreenEdgeBottom();
   }

   protected boolean isPastScreenEdgeLeft(float deltaLeft)
   {
      // Past the left edge only once the sprite is a full width beyond 0. Example: for width 100,
      // a position of -150 is past, while -80 is not.
      return ((baseLeft + left + deltaLeft) < (0 - super.getWidth()));
   }

   protected boolean isPastScreenEdgeRight(float deltaLeft)
   {
      // Allows the same one-width margin beyond SCALED_BG_WIDTH.
      return ((baseLeft + left + deltaLeft) > (ResourceManager.SCALED_BG_WIDTH + super.getWidth()));
   }

   protected boolean isPastScreenEdgeTop(float deltaTop)
   {
      return ((baseTop + top + deltaTop) < (0 - super.getHeight()));
   }

   protected boolean isPastScreenEdgeBottom(float deltaTop)
   {
      return ((baseTop + top + deltaTop) > (ResourceManager.SCALED_BG_HEIGHT + super.getHeight()));
   }

   protected boolean isVisibleOnscreen(float deltaLeft, float deltaTop)
   {
      return !isPastScreenEdgeLeft(deltaLeft) && !isPastScreenEdgeTop(deltaTop) && !isPastScreenEdgeRight(deltaLeft) && !isPastScreenEdgeBottom(deltaTop);
   }

   public float getLeftX()
   {
      // Example: parent 10, base 20, left 5 and offset 2.5 give 37.5.
      return parentLeft + baseLeft + left + (float)offset;
   }

   public float getTopY()
   {
      return parentTop + baseTop + top;
   }

   public float getCenterX()
   {
      return getLeftX() + super.getHalfWidth();
   }

   public float getCenterY()
   {
      return getTopY() + super.getHalfHeight();
   }

   public void setBaseLeft(float baseLeft)
   {
      this.baseLeft = baseLeft;
   }

   public void setBaseTop(float baseTop)
   {
      this.baseTop = baseTop;
   }

   public void setLeft(float left)
   {
      this.left = left;
   }

   public void setTop(float top)
   {
      this.top = top;
   }

   public float getLeft()
   {
      return left;
   }

   public float getTop()
   {
      return top;
   }

   public boolean isWithinBounds(float x, float y)
   {
      // Tests the rectangle from the last createBounds call; moving the sprite does not change it.
      return bounds.contains(x, y);
   }

   public RectF getBounds() {
      return bounds;
   }

   public void createBounds()
   {
      bounds = new RectF();
      boundVertices = new float[12];
      // Spans half a width and half a height on each side of (getLeftX, getTopY). Example: 100 and
      // 50 with size 40 by 20 give left 80, top 40, right 120, bottom 60.
      bounds.set(getLeftX() - getHalfWidth(), getTopY() - getHalfHeight(), getLeftX() + getHalfWidth(), getTopY() + getHalfHeight());

      // The vertex order is bottom-left, top-left, top-right, bottom-right, so GL_LINE_LOOP traces
      // the outline; z is the sprite's initialZ.
      boundVertices[0] = bounds.left;
      boundVertices[1] = bounds.bottom;
      boundVertices[2] = initialZ;

      boundVertices[3] = bounds.left;
      boundVertices[4] = bounds.top;
      boundVertices[5] = initialZ;

      boundVertices[6] = bounds.right;
      boundVertices[7] = bounds.top;
      boundVertices[8] = initialZ;

      boundVertices[9] = bounds.right;
      boundVertices[10] = bounds.bottom;
      boundVertices[11] = initialZ;

      // Converted to a buffer because glVertexPointer takes a buffer, not an array; a new one is
      // built on each call.
      boundVertexBuffer = Utils.makeFloatBuffer(boundVertices);
   }

   public void logBounds()
   {
   }

   public void drawBounds(GL10 gl)
   {
      // createBounds must have run first; blending is off and the colour is solid red so the
      // outline is opaque.
      SceneRenderer.disableBlending(gl);
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

      gl.glColor4f(1f, 0f, 0f, 1f);
      gl.glLineWidth(4.0f);
      gl.glVertexPointer(FIELDS_PER_POINT, GL10.GL_FLOAT, 0, boundVertexBuffer);
      // 12 floats divided by 3 per point gives 4 vertices.
      gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, boundVertices.length / FIELDS_PER_POINT);

      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      // Restores the line width, the preference colour and blending for the drawing that follows.
      gl.glLineWidth(1.0f);
      SceneRenderer.setToPrefsColor(gl);
      SceneRenderer.prepareBlending(gl);
   }
}
