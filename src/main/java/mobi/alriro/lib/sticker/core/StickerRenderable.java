/*
 * Pairs a sticker with the matrix that places its picture on the canvas, and maps canvas points
 * back into the picture for hit tests and erasing.
 */
package mobi.alriro.lib.sticker.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker placed on the canvas by its matrix.
 */
public class StickerRenderable {

    private final Sticker sticker;
    private final Matrix matrix;

    public StickerRenderable(Sticker sticker, Matrix matrix) {
        this.sticker = sticker;
        // The matrix is kept, not copied, so changing it through getMatrix moves the sticker.
        this.matrix = matrix;
    }

    public Sticker getSticker() {
        return sticker;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Maps a canvas point back into the sticker's picture.
     */
    public float[] toPicture(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as scale 0, leaves inverse as the identity, so
        // the point comes back unchanged.
        matrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt;
    }

    public boolean containsPt(float x, float y) {
        float[] pt = toPicture(x, y);
        Bitmap bit = sticker.getBitmap();
        // The ranges are half-open: a picture 100 wide holds x from 0 up to, but not including,
        // 100.
        return pt[0] >= 0 && pt[1] >= 0 && pt[0] < bit.getWidth() && pt[1] < bit.getHeight();
    }
}
