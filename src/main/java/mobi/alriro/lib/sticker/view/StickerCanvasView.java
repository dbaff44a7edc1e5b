/*
 * Keeps stickers in a list whose order is the drawing order, and draws each through its own matrix
 * once startRender has been called, with the selection outlined by ImageTransformPanel. A
 * finger-down picks the topmost sticker under it and reports it through the StickerCopyCallBack,
 * or reports that none was hit. A one-finger move then either drags the picked sticker or, in
 * brush mode, erases along the finger's path in the sticker's own picture coordinates.
 * getResultBitmap redraws the stickers alone at the view's size.
 */
package mobi.alriro.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sticker.core.BrushSticker;
import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.util.ImageTransformPanel;
import mobi.alriro.lib.sticker.util.StickerCopyCallBack;

/**
 * Holds the stickers, draws them with the selection frame, and selects, moves or erases them
 * under one finger.
 */
public class StickerCanvasView extends View {

    private final List<StickerRenderable> stickers = new ArrayList<>();
    private final ImageTransformPanel panel = new ImageTransformPanel();
    /**
     * Filtering smooths pictures drawn scaled or rotated.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private StickerCopyCallBack callBack;
    /**
     * Until startRender is called, onDraw draws nothing; getResultBitmap does not check this flag.
     */
    private boolean render = false;
    private float lastX, lastY;

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<StickerRenderable> getStickers() {
        return stickers;
    }

    public ImageTransformPanel getImageTransformPanel() {
        return panel;
    }

    public void startRender() {
        render = true;
        invalidate();
    }

    public void onShow() {
        invalidate();
    }

    public void setStickerCallBack(StickerCopyCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Places the sticker by mm, then scal, then trans, and selects it.
     */
    public void addSticker(Sticker sticker, Matrix mm, Matrix trans, Matrix scal) {
        // Copies mm so the caller's matrix stays unchanged; postConcat applies mm first, then
        // scal, then trans. The new sticker is selected without any callback.
        Matrix matrix = new Matrix(mm);
        matrix.postConcat(scal);
        matrix.postConcat(trans);
        StickerRenderable renderable = new StickerRenderable(sticker, matrix);
        stickers.add(renderable);
        panel.setStickerRenderable(renderable);
        invalidate();
    }

    public Sticker getCurRemoveSticker() {
        return panel.getSprite() == null ? null : panel.getSprite().getSticker();
    }

    public void removeCurSelectedSticker() {
        // With nothing selected, remove(null) finds nothing and the list is unchanged.
        stickers.remove(panel.getSprite());
        invalidate();
    }

    /**
     * The stickers alone, without the frame, at the canvas's size.
     */
    public Bitmap getResultBitmap() {
        // Before layout the width and height are 0 and createBitmap throws; areas with no sticker
        // stay transparent.
        Bitmap bit = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(bit));
        return bit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!render) return;
        drawStickers(canvas);
        panel.draw(canvas);
    }

    private void drawStickers(Canvas canvas) {
        for (StickerRenderable renderable : stickers) {
            canvas.drawBitmap(renderable.getSticker().getBitmap(), renderable.getMatrix(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        StickerRenderable sprite = panel.getSprite();
        // The selection changes only on the first finger's down; a move acts only with one finger
        // down and a sticker selected.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The last sticker under the finger is the topmost.
            sprite = null;
            for (StickerRenderable renderable : stickers) {
                if (renderable.containsPt(x, y)) sprite = renderable;
            }
            panel.setStickerRenderable(sprite);
            if (sprite == null) {
                // callBack must be set before the first touch.
                callBack.noStickerSelected();
            } else {
                callBack.onImageDown(sprite.getSticker());
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1
                && sprite != null) {
            // Both the last and the current point go through the inverse matrix, so the stroke
            // lands under the finger on a scaled sticker: at 1.4x from 110, canvas 180 to 200
            // becomes picture 50 to 64.3. The sticker must then be a BrushSticker, or the cast
            // throws.
            if (panel.isbrush()) {
                float[] from = sprite.toPicture(lastX, lastY);
                float[] to = sprite.toPicture(x, y);
                ((BrushSticker) sprite.getSticker()).erase(from[0], from[1], to[0], to[1]);
            } else {
                // Adds the finger's move since the last event to the matrix's translation, in
                // canvas pixels.
                sprite.getMatrix().postTranslate(x - lastX, y - lastY);
            }
            invalidate();
        }
        // Updated on every event, including a second finger's down and up, so a drag continues
        // from pointer 0's last reported place.
        lastX = x;
        lastY = y;
        // Always true, so the view keeps getting the rest of the gesture.
        return true;
    }

    public interface StickerTouch {
        void Stickertouch(MotionEvent ev);
    }
}
