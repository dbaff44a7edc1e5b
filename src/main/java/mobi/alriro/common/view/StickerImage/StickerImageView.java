/*
 * Lets the user place brush stickers on a sticker canvas over a background image, then pan and
 * pinch-zoom the whole view. init inflates the layout and routes the canvas's raw touches to
 * dotouch, where touches off the selected sprite with two pointers feed the scale detector and
 * drag the view through its translation. The canvas reports removal, mirroring, copying and
 * selection back through StickerCopyCallBack, and each selection change reaches the
 * Onstickerchange listener. getreslutbitmap draws the canvas output over
 * TemplateCollageActivity.cropbitmap. The panel, seletedSticker and the drag anchors are shared
 * between these paths.
 */
package mobi.alriro.common.view.StickerImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.socks.library.KLog;

import mobi.alriro.common.R;
import mobi.alriro.common.activity.TemplateCollageActivity;
import mobi.alriro.common.application.FotoCollageApplication;
import mobi.alriro.lib.sticker.core.BrushSticker;
import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.util.ImageTransformPanel;
import mobi.alriro.lib.sticker.util.MyScaleGestureDetector;
import mobi.alriro.lib.sticker.util.StickerCopyCallBack;
import mobi.alriro.lib.sticker.view.MyStickerCanvasView;
import mobi.alriro.lib.sticker.view.StickerCanvasView;

public class StickerImageView extends RelativeLayout implements StickerCopyCallBack {

    private ImageView myImageview;
    private BrushSticker seletedSticker;
    /**
     * Canvas that holds and draws the stickers; most calls here go through its
     * ImageTransformPanel.
     */
    private MyStickerCanvasView surfaceView;
    private ImageTransformPanel panel;
    private boolean isbrush = false;
    /**
     * Passed to each sticker made by addsticker afterwards; stickers already added keep the value
     * they got.
     */
    private BrushSticker.BtShow btShow;

    private MyScaleGestureDetector mScaleDetector;
    /**
     * Pinch scale accumulated across gestures; setsize changes the view's scale without updating
     * it.
     */
    private float mScaleFactor = 1.f;

    private Onstickerchange onstickerchange;

    public void setOnstickerchange(Onstickerchange onstickerchange) {
        this.onstickerchange = onstickerchange;
    }

    public StickerImageView(Context context) {
        super(context);
        init();
    }

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sticker_image_view, this, true);
        surfaceView = findViewById(R.id.stickerview);
        myImageview = findViewById(R.id.myImageview);

        // Rendering starts here, but touch results stay off until the first sticker is added.
        surfaceView.startRender();
        surfaceView.setVisibility(VISIBLE);
        surfaceView.getImageTransformPanel().setIsaddsticker(true);
        surfaceView.getImageTransformPanel().setPicture(true);
        surfaceView.setStickerCallBack(this);
        surfaceView.setTouchResult(false);
        surfaceView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        panel = surfaceView.getImageTransformPanel();
        surfaceView.setStickerTouch(new StickerCanvasView.StickerTouch() {
            @Override
            public void Stickertouch(MotionEvent ev) {
                dotouch(ev);
            }
        });
        mScaleDetector = new MyScaleGestureDetector(getContext(), new ScaleListener());
    }



    /**
     * The early return skips a redundant panel update and redraw when the mode is unchanged.
     */
    public void setisbrush(boolean b){
        if (isbrush==b)return;
        isbrush=b;
        surfaceView.getImageTransformPanel().setIsbrush(b);
        surfaceView.invalidate();
    }
    public void setBtShow(BrushSticker.BtShow btShow) {

        this.btShow = btShow;
    }

    /**
     * Clearing the panel's renderable removes the selection frame; the stickers stay on the
     * canvas.
     */
    private void noselectsticker(){
        surfaceView.getImageTransformPanel().setStickerRenderable(null);
        surfaceView.invalidate();
    }
    /**
     * A new sticker becomes seletedSticker, and the listener hears issel once the posted block
     * runs.
     */
    public void addsticker(Bitmap bit) {

        try {
            noselectsticker();
            BrushSticker sticker = new BrushSticker(this.getWidth());

            // The sticker gets its own same-sized ARGB_8888 bitmap, drawn through an anti-aliasing
            // and filtering draw filter.
            final Bitmap newbit = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas mcanvas = new Canvas(newbit);
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);
            mcanvas.setDrawFilter(pfd);
            mcanvas.drawBitmap(bit, 0, 0, null);
            sticker.setBitmap(newbit);
            sticker
                    .setClearwidth(50,
                            FotoCollageApplication.dpsize);
            sticker.setBtShow(btShow);

            float newsize = 1f;
            // Narrow bitmaps are enlarged; for example a 200 px wide bitmap is scaled by 1.4 and a
            // 300 px one stays at 1.
            if (newbit.getWidth() < 300) {
                newsize = 1.4f;
            }

            Matrix mm = new Matrix();
            Matrix trans = new Matrix();
            Matrix scal = new Matrix();
            scal.postScale(newsize, newsize);
            // The offset is computed with integer division from the unscaled size; in a 1000x800
            // view a 200x100 bitmap gets an offset of (400, 350).
            trans.postTranslate(this.getWidth() / 2
                    - (bit.getWidth()) / 2, this.getHeight() / 2
                    - (bit.getHeight()) / 2);
            seletedSticker = sticker;
            surfaceView.addSticker(sticker,mm ,trans,scal);

            if (surfaceView.getVisibility() != VISIBLE) {

                surfaceView.setVisibility(VISIBLE);
            }
            surfaceView.onShow();
            // Selection state and touch results are set on a later turn of the UI message loop,
            // after addSticker and onShow have been processed.
            this.post(new Runnable() {
                @Override
                public void run() {
                    surfaceView.invalidate();
                    surfaceView.findFocus();
                    surfaceView.setSelected(true);
                    surfaceView.setTouchResult(true);
                    onstickerchange.issel();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            panel = surfaceView.getImageTransformPanel();
            panel.setPicture(true);
            panel.setDiy_editor(false);
        }

    }

    /**
     * Fits the bitmap inside w by h while keeping its aspect ratio, then resizes this view to
     * match.
     */
    public void setbackImage(Bitmap bit,int w,int h) {

        LayoutParams params = (LayoutParams) this.getLayoutParams();

        float scale=(float) bit.getWidth()/bit.getHeight();


        if (bit.getWidth()>bit.getHeight()) {
            params.width = w;
            params.height = (int) (w/scale);

            // A landscape result taller than h is refitted to the height.
            if (params.height>h) {
                params.height=h;
                params.width = (int) (h*scale);
            }
        }else {
            params.height = h;
            params.width = (int) (h*scale);

            if (params.width>w) {
                params.width=w;
                params.height = (int) (w/scale);
            }
        }

        this.setLayoutParams(params);
        this.requestLayout();


        myImageview.setImageBitmap(bit);
    }

    public void setbackImage(Bitmap bit) {

        myImageview.setImageBitmap(bit);
    }

    public BrushSticker getSeletedSticker() {
        return seletedSticker;
    }

    /**
     * Returns true when the panel has no sprite, that is, when nothing is selected.
     */
    public boolean isStickersel(){
       return surfaceView.getImageTransformPanel().getSprite()==null;
    }

    public MyStickerCanvasView getSurfaceView() {
        return surfaceView;
    }

    /**
     * With a null argument it falls back to the canvas's current removable sticker, releases its
     * resources and removes the current selection; if no stickers remain, the listener hears
     * nosel.
     */
    @Override
    public void editButtonClicked(Sticker removeSticker) {
        BrushSticker sticker = (BrushSticker) removeSticker;
        if (sticker == null) {
            sticker = (BrushSticker) surfaceView.getCurRemoveSticker();
        }
        if (sticker != null) {
            sticker.destory();
        }
        surfaceView.removeCurSelectedSticker();
        noselectsticker();
        surfaceView.invalidate();
        if (surfaceView.getStickers()==null||surfaceView.getStickers().size()==0){
            onstickerchange.nosel();
        }
    }

    /**
     * Brush mode is turned off first so the canvas output is drawn without it.
     */
    public Bitmap getreslutbitmap() {
        setisbrush(false);
        Bitmap cropbitmap = TemplateCollageActivity.cropbitmap;

        final Bitmap newbit = Bitmap.createBitmap(cropbitmap.getWidth(),
                cropbitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas mcanvas = new Canvas(newbit);
        mcanvas.drawBitmap(cropbitmap,
                0, 0, null);
        Bitmap onebit = surfaceView.getResultBitmap();
        // The canvas output is stretched onto the crop's full size; a 500x500 result over a
        // 1000x1000 crop is drawn at twice its size.
        mcanvas.drawBitmap(onebit,
                new Rect(0, 0, onebit.getWidth(), onebit.getHeight()), new Rect(0, 0,
                        cropbitmap.getWidth(), cropbitmap.getHeight()),
                null);
        return newbit;
    }

    @Override
    public void stickerSelected(Sticker currentSticker) {

    }

    @Override
    public void onlongtouch(Sticker currentSticker) {


    }

    @Override
    public void onChoosesel(Sticker currentSticker) {


    }

    /**
     * Clears the frame and tells the listener that nothing is selected.
     */
    @Override
    public void noStickerSelected() {
        noselectsticker();
        onstickerchange.nosel();

    }

    @Override
    public void onStickerUpTouch(Sticker currentSticker) {

    }

    @Override
    public void onDoubleClicked(Sticker sticker) {


    }

    @Override
    public void onImageDown(Sticker sticker) {

        seletedSticker = (BrushSticker) sticker;

        onstickerchange.issel();
    }

    @Override
    public void bringToFront(StickerRenderable sticker) {
    }

    /**
     * Uses the current removable sticker when none is passed and does nothing if neither exists;
     * the sticker's transform is set to a horizontal flip before it is passed to mirror.
     */
    @Override
    public void mirror(Sticker currentSticker) {
        Sticker sticker = currentSticker;
        if (sticker == null) {
            sticker = surfaceView.getCurRemoveSticker();
        }
        if (sticker == null)
            return;
        BrushSticker stick = (BrushSticker) sticker;
        Matrix pictransform = stick.getTransform();
        pictransform.setScale(-1, 1);
        stick.mirror(pictransform);

    }

    /**
     * Releases the resources of every non-null sticker on the canvas; the stickers themselves stay
     * in the list.
     */
    public void destory() {
        for (StickerRenderable render : surfaceView.getStickers()) {
            if (render != null) {
                ((BrushSticker) render.getSticker()).destory();
            }
        }

    }

    /**
     * Duplicates the selected sticker from a mutable ARGB_8888 copy of its getOldbit bitmap;
     * addsticker then makes the copy the selection.
     */
    @Override
    public void copySticker() {

        if (seletedSticker != null) {

            try {
                addsticker(seletedSticker.getOldbit().copy(
                        Bitmap.Config.ARGB_8888, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public interface Onstickerchange{
        void nosel();
        void issel();
    }


    private class ScaleListener
            extends MyScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * For example, a factor of 1.5 applied twice gives 2.25, which is clamped to 2.
         */
        @Override
        public boolean onScale(MyScaleGestureDetector detector) {
            // The accumulated factor is clamped to 0.5..2 and is the view's scale itself.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, 2.0f));
            StickerImageView.this.setScaleX(mScaleFactor);
            StickerImageView.this.setScaleY(mScaleFactor);

            // The panel gets the same scale as the view.
            panel.setSize(getScaleX());
            return true;
        }

        @Override
        public boolean onScaleBegin(MyScaleGestureDetector detector) {
            return super.onScaleBegin(detector);

        }

        @Override
        public void onScaleEnd(MyScaleGestureDetector detector) {
            super.onScaleEnd(detector);

        }
    }
    float size = 1f;

    /**
     * Sets an absolute scale; pinching sets the scale to its own accumulated factor.
     */
    public void setsize(float size) {
        this.size = size;
        this.setScaleX(size);
        this.setScaleY(size);
        panel.setSize(size);
        surfaceView.invalidate();

    }
    /**
     * Logs the masked action only when it differs from oldmask, by name for the six listed actions
     * and as a number for any other.
     */
    public static void LogAction(int masked,int oldmask){
        if (masked==oldmask)return;
        if (masked==MotionEvent.ACTION_DOWN){
            KLog.e("ACTION_DOWN");
        }else if (masked==MotionEvent.ACTION_MOVE){
            KLog.e("ACTION_MOVE");
        }else if (masked==MotionEvent.ACTION_POINTER_DOWN){
            KLog.e("ACTION_POINTER_DOWN");
        }else if (masked==MotionEvent.ACTION_POINTER_UP){
            KLog.e("ACTION_POINTER_UP");
        }
        else if (masked==MotionEvent.ACTION_UP){
            KLog.e("ACTION_UP");
        }
        else if (masked==MotionEvent.ACTION_CANCEL){
            KLog.e("ACTION_CANCEL");
        }else {
            KLog.e(masked);
        }
    }


    /**
     * A down point of (0, 0) means no anchor is set, so the next move re-anchors instead of
     * moving.
     */
    float downX=0,downY=0;
    boolean ismove=false;
    private void dotouch(MotionEvent ev) {

        // Touches inside the selected sprite are left to the canvas's own sticker handling.
        if (surfaceView.getImageTransformPanel().getSprite() != null && surfaceView.getImageTransformPanel().getSprite().containsPt(
                ev.getX(), ev.getY())){
            return;
        }

        if (ev.getPointerCount() >= 2) {
            mScaleDetector.onTouchEvent(ev);
        // When one finger lifts, the anchor is cleared and the current translation becomes the
        // base for the next drag.
        if (ev.getActionMasked()==MotionEvent.ACTION_POINTER_UP){
            downX=0;
            downY=0;
            oldx=this.getTranslationX();
            oldy=this.getTranslationY();
        }
    }

        // The first pointer is mapped through the view's matrix into parent coordinates, so deltas
        // stay steady while the view itself moves and scales.
        Matrix matrix = this.getMatrix();
        float[] pt = new float[2];
        pt[0] = ev.getX(0);
        pt[1] = ev.getY(0);
        matrix.mapPoints(pt);
        if(ev.getAction()==MotionEvent.ACTION_DOWN){
            downX = pt[0];
            downY = pt[1];
            ismove=true;
        }
        // At the end of a gesture dragging stops and the translation reached becomes the new base.
        if(ev.getActionMasked()==MotionEvent.ACTION_UP||ev.getActionMasked()==MotionEvent.ACTION_CANCEL){
            ismove=false;
            downX=0;
            downY=0;
            oldx=this.getTranslationX();
            oldy=this.getTranslationY();
        }

         // Only multi-pointer moves pan the view; a plain ACTION_MOVE has no pointer index bits,
         // so getAction equals it.
         if(ev.getPointerCount()>=2){
           if (ev.getAction() == MotionEvent.ACTION_MOVE ) {
            if (!ismove)return;
           if (downX==0&&downY==0){
                downX = pt[0];
                downY = pt[1];
                return;
            }

           // For example, a base of 10 plus a finger move from 100 to 130 places the view at
           // translation 40.
           float  dx = pt[0] - downX;
           float  dy = pt[1] - downY;


            if (dx ==0&&dy==0)return;

                this.setTranslationX(oldx + dx);
                this.setTranslationY(oldy + dy);
            }
        }

    }

    /**
     * Translation when the last drag ended; each move adds its delta to it.
     */
    private float oldx,oldy;
}
