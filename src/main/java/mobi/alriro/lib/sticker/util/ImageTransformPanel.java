/*
 * Keeps the selected StickerRenderable and the brush flag that StickerCanvasView reads on each
 * move. It also draws the selection outline on top of the stickers.
 */
package mobi.alriro.lib.sticker.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import mobi.alriro.lib.sticker.core.StickerRenderable;

/**
 * The canvas's selection and edit state, and the frame drawn round the selected sticker.
 */
public class ImageTransformPanel {

    private StickerRenderable sprite;
    private boolean isbrush, isaddsticker, picture, diy_editor;
    /**
     * Stays 1 until setSize is called; it must not be zero, or the stroke width becomes infinite.
     */
    private float size = 1f;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageTransformPanel() {
        framePaint.setStyle(Paint.Style.STROKE);
    }

    public void setStickerRenderable(StickerRenderable sprite) {
        this.sprite = sprite;
    }

    public StickerRenderable getSprite() {
        return sprite;
    }

    public void setIsbrush(boolean isbrush) {
        this.isbrush = isbrush;
    }

    public boolean isbrush() {
        return isbrush;
    }

    /**
     * The view's scale, so the frame keeps one line width on screen.
     */
    public void setSize(float size) {
        this.size = size;
    }

    public void setIsaddsticker(boolean isaddsticker) {
        this.isaddsticker = isaddsticker;
    }

    public void setPicture(boolean picture) {
        this.picture = picture;
    }

    public void setDiy_editor(boolean diy_editor) {
        this.diy_editor = diy_editor;
    }

    public void draw(Canvas canvas) {
        if (sprite == null) return;
        Bitmap bit = sprite.getSticker().getBitmap();
        Path frame = new Path();
        // The outline is built round the picture's own box, 0 to width by 0 to height, and then
        // mapped by the sticker's matrix, so it follows any scale, rotation or move of the
        // sticker.
        frame.addRect(0, 0, bit.getWidth(), bit.getHeight(), Path.Direction.CW);
        frame.transform(sprite.getMatrix());
        // Dividing by the view's scale undoes it: at a scale of 2 the stroke is 1 canvas pixel,
        // which shows as 2 on screen.
        framePaint.setStrokeWidth(2 / size);
        // The paint keeps Android's default colour, black.
        canvas.drawPath(frame, framePaint);
    }
}
