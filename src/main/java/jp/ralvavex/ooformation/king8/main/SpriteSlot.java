/*
 * Describes one item for the engine's draw pass as a mutable record. Each constructor fixes
 * drawMode and fills in geometry or text, and the setters change the look of an existing slot
 * afterwards. Defaults make a plain slot draw opaque, unscaled and with no colour filter. A slot
 * can be kept and changed between frames, and update resets the source rectangle after the bitmap
 * is replaced.
 */
package jp.ralvavex.ooformation.king8.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * One draw command for GameCanvas.drawSprite. drawMode: 0 bitmap, 1 text, 2 filled rectangle,
 * 4 bitmap stretched to drawWidth x drawHeight, 6 bitmap through angle/scaleX/scaleY around
 * pivotX/pivotY, 8 clip begin, 9 clip end. Coordinates are design pixels (1080x720).
 */
public class SpriteSlot {

    public Bitmap image;
    public int x;
    public int y;
    public int srcX;
    public int srcY;
    public int width;
    public int height;
    public int drawWidth;
    public int drawHeight;
    public int drawMode;
    public int layer;
    /**
     * 1.0 is fully opaque; setOpacity maps 0..255 onto this 0..1 range.
     */
    public double alpha = 1.0;
    public int color = Color.WHITE;
    public ColorFilter colorFilter;
    public String text;
    public int outlineColor;
    public int align;
    public int font;
    public int[] work = new int[4];
    public double angle;
    /**
     * 1.0 on both axes leaves drawMode 6 output at its natural size.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public int pivotX;
    public int pivotY;

    /** Bitmap cell; srcY selects the frame (0 pressed, height normal for buttons). */
    public SpriteSlot(Bitmap image, int x, int y, int srcX, int srcY, int width, int height, int layer, int drawMode) {
        // The draw size is copied from the source size, so the bitmap is drawn 1:1 and not
        // stretched.
        this(image, x, y, srcX, srcY, width, height, width, height, layer, drawMode);
    }

    public SpriteSlot(Bitmap image, int x, int y, int srcX, int srcY, int width, int height, int drawWidth, int drawHeight, int layer, int drawMode) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
        this.layer = layer;
        this.drawMode = drawMode;
    }

    /** Text; y is the baseline, font an index into GameCanvas.fontHeights. */
    public SpriteSlot(String text, int x, int y, int color, int font) {
        // An outlineColor of 0 is, as an ARGB int, fully transparent black.
        this(text, x, y, color, 0, font);
    }

    public SpriteSlot(String text, int x, int y, int color, int outlineColor, int font) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.color = color;
        this.outlineColor = outlineColor;
        this.font = font;
        // A text slot keeps image null and layer 0, and only x, y, color, outlineColor and font
        // are set.
        this.drawMode = 1;
    }

    /** Clip marker: kind 8 begins a clip to x, y, width, height; kind 9 ends it. */
    public SpriteSlot(int x, int y, int width, int height, int layer, int kind) {
        // A clip marker carries no bitmap, and its source offset is 0, so only x, y, width, height
        // and layer matter.
        this(null, x, y, 0, 0, width, height, layer, kind);
    }

    /** Filled rectangle (drawMode 2) in color. */
    public SpriteSlot(int x, int y, int srcX, int srcY, int width, int height, int layer, int drawMode, int color) {
        this(null, x, y, srcX, srcY, width, height, layer, drawMode);
        // color is set after the delegated constructor, which leaves it at the default white.
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** 1 greys the bitmap through colorFilter, 0 clears it; color is left to the caller. */
    public void setDimmed(int on) {
        if (on != 0) {
            // MULTIPLY scales each channel by 128/255, so a white pixel (255) comes out near 128
            // and dark pixels barely change.
            colorFilter = new PorterDuffColorFilter(Color.rgb(128, 128, 128), PorterDuff.Mode.MULTIPLY);
        } else {
            colorFilter = null;
        }
    }

    public void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
    }

    /** Rotation in degrees, used in drawMode 6. */
    public void setAngle(float degrees) {
        angle = degrees;
    }

    /** Opacity on a 0..255 scale. */
    public void setOpacity(int value) {
        // The value is not clamped: setOpacity(128) gives about 0.502, and 510 gives 2.0.
        alpha = value / 255.0;
    }

    /** After image changed: draw the new bitmap from its origin at width x height. */
    public void update() {
        // The source offset from the old bitmap is cleared, and any stretch is undone by copying
        // width and height into the draw size.
        srcX = 0;
        srcY = 0;
        drawWidth = width;
        drawHeight = height;
    }
}
