package com.elvodex.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.elvodex.livewallpaper.lightningstorm.lite.Prefs;
import com.elvodex.livewallpaper.lightningstorm.lite.ResourceManager;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

public abstract class Sprite2D implements ISprite2D {

	// general sprite
	static final float DEFAULT_SCALE = 1f;
	static final float DEFAULT_ROTATION = 0f;
	static final float DEFAULT_WITHIN_BOUNDS_PADDING = 0f * ResourceManager.scale;
	static final int MAX_ALPHA_INT = 255;
	protected static final String LOGTAG = Prefs.createLogtag("Sprite");
	private static final boolean ALLOW_SLOW_RUNNING = false;
	static final int DEFAULT_ANIMATION_FPS = 40;
	
	// directions
	public static final int DIR_LEFT = 0;
	public static final int DIR_RIGHT = 1;

	// member data	
    protected Context context;
    protected ResourceManager rm;
    protected Random gen;
    // local tracked vars
    protected long savedTime = 0;
    protected long lastDrawnTime;
    // everything should ideally use this (instead of savedTime delta) to keep
    // speeds/locations uniform
    protected long drawDelta;
    // each sprite has their own matrix
    protected Matrix matrix = new Matrix();
    // each sprite has their own paint
    protected Paint paint = new Paint();
    // is bitmap shown on screen or not
    protected boolean visible;
    // parent's current position
    // This is necessary so going from left -> right-side edge, to OUTSIDE
    // left side, back to left-side edge is possible
    // (i.e., sprite.left alone (even if it is incremented until it goes
    // negative) does not work properly.
    // NOTE: parentLeft/Top is the only var that chnages based on background
    // panning!
    protected float parentLeft = 0;
    protected float parentTop = 0;
    // parent's base left position on scaled bg
    protected float baseLeft = 0;
    protected float baseTop = 0;
    // each sprite's relative left/top coordinates, with respect to parent top/left 
    protected float left = 0;
    protected float top = 0;
    protected double offset = 0;
    protected float drawDelay = 1f;
    // 1f = 100% physics/actual scroll speed
    protected float scrollFactor = 1f; 
    protected int index = 0;
    
    protected int number = -1;
    protected int numFrames;
    
    protected int width;
    protected int height;
    
    protected int animationFps = DEFAULT_ANIMATION_FPS;
    
    protected boolean animated = true;
    protected float scale = DEFAULT_SCALE;
    protected float rotation = DEFAULT_ROTATION;
    protected int color = Color.WHITE;
    protected float withinBoundsPadding = DEFAULT_WITHIN_BOUNDS_PADDING;
    protected boolean allowSlowRunning = true;
        
    protected int type;
    protected float speed;
    
	public Sprite2D(Context context, ResourceManager rm, Random gen) {
		this(context, rm, gen, -1);
	}
	
	public Sprite2D(Context context, ResourceManager rm, Random gen, int number) {
        this.context = context;
        this.rm = rm;
        this.gen = gen;
        this.visible = true;
        this.number = number;
	}
	
	@Override
	public void update(float offset) {
		// this point does not use the offset moves with the background
		// so it needs to have its offset set to the value of the background offset for positioning
		this.offset = (int)offset;		
	}

	// checkers
    protected boolean isPastScreenEdgeLeft() {
    	return isPastScreenEdgeLeft(0);
    }
    
    protected boolean isPastScreenEdgeRight() {
    	return isPastScreenEdgeRight(0);
    }
    
    protected boolean isPastScreenEdgeTop() {
    	return isPastScreenEdgeTop(0);
    }    
    
    protected boolean isPastScreenEdgeBottom() {
    	return isPastScreenEdgeBottom(0);
    }
    
    protected boolean isVisibleOnscreen() {
    	// TODO: is this needed for the right side edge??? (on APK)
    	return (!isPastScreenEdgeLeft() && !isPastScreenEdgeTop() && !isPastScreenEdgeRight() && !isPastScreenEdgeBottom());
    }
    
    protected boolean isPastScreenEdgeLeft(float paddingLeft) {
    	// Only base plus relative position is tested. parentLeft and offset are excluded, so
    	// panning does not change the result.
    	float leftX = baseLeft + left + paddingLeft;
    	// The test allows a margin of one full width, so the sprite counts as gone only after
    	// moving a full width past the edge.
    	return leftX < 0 - width;
    }    
    
    protected boolean isPastScreenEdgeRight(float paddingLeft) {
    	float leftX = baseLeft + left + paddingLeft;
    	// The right edge is measured against the scaled background width, not the screen width,
    	// plus one sprite width of slack.
    	return 	leftX > (ResourceManager.SCALED_BG_WIDTH + width);
    }
    
    protected boolean isPastScreenEdgeTop(float paddingTop) {
    	float topY = baseTop + top + paddingTop;
    	return topY < 0 - height;
    }
    
    protected boolean isPastScreenEdgeBottom(float paddingTop) {
    	float topY = baseTop + top + paddingTop;
    	return topY > (ResourceManager.SCALED_BG_HEIGHT + height);
    }
    
    protected boolean isVisibleOnscreen(float paddingLeft, float paddingTop) {
    	return (!isPastScreenEdgeLeft(paddingLeft) && !isPastScreenEdgeTop(paddingTop) &&
    			!isPastScreenEdgeRight(paddingLeft) && !isPastScreenEdgeBottom(paddingTop));
    }
    
    // positionals
    protected float getLeftX() {
    	return parentLeft + baseLeft + left + (float)offset;    	
    }
    
    protected float getTopY() {
    	return parentTop + baseTop + top;
    }
    
    protected float getCenterX() {
    	// This is integer division, so an odd width rounds the half down.
    	return getLeftX() + (width/2);
    }
    
    protected float getCenterY() {
    	return getTopY() + (height/2);
    }
    
	public int getType() {
		return type;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

    // XXX: this is the method that needs the left + offset
    public boolean isWithinBounds(float x, float y) {
    	// Every term is multiplied by scale so that touch coordinates compare against the sprite's
    	// drawn size. The padding is added unscaled.
    	boolean isWithinBounds = 
		    	// make sure x isn't too far left, and
		    	x > (((parentLeft * scale) + (baseLeft * scale) + (left * scale) + (offset * scale)) - withinBoundsPadding) 
    			&&
		    	// make sure x isn't too far right
		    	x < (((parentLeft * scale) + (baseLeft * scale) + (left * scale) + (offset * scale)) + (width * scale) + withinBoundsPadding) 
		    	&& 
		    	// make sure y isn't too far up
		    	y > (((parentTop * scale) + (baseTop * scale) + (top * scale)) - withinBoundsPadding) 
		    	&&
		    	// make sure y isn't too far down
		    	y < (((parentTop * scale) + (baseTop * scale) + (top * scale)) + (height * scale) + withinBoundsPadding);
    	return isWithinBounds;	
    }
    
    public void setAnimationFps(int fps) {
    	this.animationFps = fps;
    }
    
    public void randomizeColor(int [] colors) {
    	// getRandomIntEx is called with colors.length as the bound. An empty array would leave no
    	// valid index.
    	color = colors[Utils.getRandomIntEx(0, colors.length)];
    }

}
