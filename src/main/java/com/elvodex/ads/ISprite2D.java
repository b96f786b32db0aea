/*
 * Contract for Canvas-drawn sprites: preference updates, repositioning under a parent, and timed
 * update and drawing.
 */
package com.elvodex.ads;

import android.graphics.Canvas;

public interface ISprite2D {
   void onPreferenceChanged(String key);
   void resetPosition(float parentLeft, float parentTop);
   void update(float globalTime);
   void draw(Canvas c, float globalTime);
}
