/*
 * Keeps two pictures: the live one, in which erase cuts transparent holes, and oldbit, a separate
 * copy taken in setBitmap that erasing never touches. mirror transforms both so they stay aligned.
 * destory frees both, and after that the sticker can no longer be drawn.
 */
package mobi.alriro.lib.sticker.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * A sticker whose picture can be erased in place; the picture as first given is kept aside.
 */
public class BrushSticker extends Sticker {

    private final int width;
    private Bitmap oldbit;
    private BtShow btShow;
    private final Matrix transform = new Matrix();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushSticker(int width) {
        this.width = width;
        // CLEAR makes every pixel the line covers fully transparent instead of painting a colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The bitmap must be mutable: erasing changes it in place.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        // This is a fresh mutable copy, so later erasing of the live bitmap leaves it whole; a
        // null bitmap throws here.
        oldbit = bitmap.copy(bitmap.getConfig(), true);
    }

    public void setClearwidth(int width, float dpsize) {
        // The width is multiplied by the density and measured in the picture's own pixels, since
        // erase draws on the bitmap: 20 at density 2 clears a 40 pixel wide stroke.
        clearPaint.setStrokeWidth(width * dpsize);
    }

    public void setBtShow(BtShow btShow) {
        this.btShow = btShow;
    }

    public Matrix getTransform() {
        return transform;
    }

    public void mirror(Matrix m) {
        // Both pictures are replaced by new, filtered copies transformed by m, so oldbit keeps
        // matching the live picture.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        oldbit = Bitmap.createBitmap(oldbit, 0, 0, oldbit.getWidth(), oldbit.getHeight(), m, true);
    }

    /**
     * Clears round spots of the clear width along the line from (x0, y0) to (x1, y1), in picture
     * coordinates.
     */
    public void erase(float x0, float y0, float x1, float y1) {
        new Canvas(bitmap).drawLine(x0, y0, x1, y1, clearPaint);
    }

    public void destory() {
        bitmap.recycle();
        oldbit.recycle();
    }

    public Bitmap getOldbit() {
        return oldbit;
    }

    public interface BtShow {
    }
}
