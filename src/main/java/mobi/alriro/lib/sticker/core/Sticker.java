/*
 * Holds one sticker's current picture, which BrushSticker changes in place.
 */
package mobi.alriro.lib.sticker.core;

import android.graphics.Bitmap;

public class Sticker {

    protected Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
