/*
 * Robolectric tests that start TemplateCollageActivity on a 640x640 blue picture and drive its
 * StickerImageView, both through its public methods and through touch events sent straight to its
 * MyStickerCanvasView. Stickers are added with add, which waits for posted work. Touches are given
 * in view pixels, and results are read back as the selected sticker's matrix through placed, as
 * picture pixels, or as the listener messages gathered in said. Expected coordinates follow from
 * the 320x320 view: a 100x100 sticker sits at 110 with scale 1.4, so canvas point x maps to
 * picture point (x - 110) / 1.4.
 */
package mobi.alriro.common;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import mobi.alriro.common.activity.TemplateCollageActivity;
import mobi.alriro.common.view.StickerImage.StickerImageView;
import mobi.alriro.lib.sticker.core.BrushSticker;
import mobi.alriro.lib.sticker.view.MyStickerCanvasView;

@RunWith(RobolectricTestRunner.class)
public class StickerImageViewTest {

    /**
     * Collects the listener's messages in order, each followed by a space, so one string
     * comparison checks both which events came and how many.
     */
    private final StringBuilder said = new StringBuilder();
    private StickerImageView view;
    private MyStickerCanvasView canvas;

    /** A 640x640 blue picture on the 320x470 display: the view is 320x320. */
    @Before
    public void start() {
        TemplateCollageActivity.cropbitmap = picture(640, 640, Color.BLUE);
        view = Robolectric.buildActivity(TemplateCollageActivity.class).setup().get()
                .findViewById(R.id.stickerImageView);
        // Touches go straight to this canvas, not through the activity's window.
        canvas = view.getSurfaceView();
        // Records the select and deselect events that come after setup in said.
        view.setOnstickerchange(new StickerImageView.Onstickerchange() {
            public void nosel() {
                said.append("nosel ");
            }

            public void issel() {
                said.append("issel ");
            }
        });
        // Runs the main looper's pending tasks, so work the view posts during setup is done before
        // a test starts.
        idle();
    }

    private static Bitmap picture(int w, int h, int color) {
        Bitmap bit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bit.eraseColor(color);
        return bit;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 100x100 sticker lies 1.4x at (110, 110) to (250, 250). */
    private BrushSticker add(int color) {
        view.addsticker(picture(100, 100, color));
        // Idles for the same reason, then returns the sticker the view has selected, which the
        // tests take to be the one just added.
        idle();
        return view.getSeletedSticker();
    }

    /** One event to the canvas, a pointer at each (x, y). */
    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1 and so on in the order of the (x, y) pairs, so each pointer's
            // index and id agree.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0 and both precisions 1, with no meta state, buttons, device,
        // edge flags, source or flags. The action is sent as given, so the caller must pack in any
        // pointer index.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The selected sticker's x, y and scale. */
    private float[] placed() {
        float[] v = new float[9];
        canvas.getImageTransformPanel().getSprite().getMatrix().getValues(v);
        // Indices 2, 5 and 0 are Matrix's translate x, translate y and scale x, which hold
        // position and size while no rotation is set.
        return new float[]{v[2], v[5], v[0]};
    }

    /**
     * The crop shows at 320x320, 640 halved to fit the view's width; setbackImage with one
     * argument then changes only the picture and keeps the layout width at 320.
     */
    @Test
    public void startFitsCropAndSetbackImageSwapsPictureAlone() {
        ImageView back = view.findViewById(R.id.myImageview);
        assertSame(TemplateCollageActivity.cropbitmap, ((BitmapDrawable) back.getDrawable()).getBitmap());
        assertEquals(320, view.getWidth());
        assertEquals(320, view.getHeight());
        Bitmap other = picture(10, 20, Color.RED);
        view.setbackImage(other);
        assertSame(other, ((BitmapDrawable) back.getDrawable()).getBitmap());
        assertEquals(320, view.getLayoutParams().width);
    }

    @Test
    public void setbackImageFitsLandscapePortraitAndTooWidePortrait() {
        // Each row gives picture width and height, maximum width, then the expected width and
        // height, with a maximum height of 400. 200x100 fills the width of 300 and gets 150;
        // 100x200 is limited by the height and gets 200x400. 300x400 at a width of 200 gets 400 x
        // 200 / 300 = 266.67, truncated to 266.
        int[][] cases = {{200, 100, 300, 300, 150}, {100, 200, 300, 200, 400}, {300, 400, 200, 200, 266}};
        for (int[] c : cases) {
            view.setbackImage(picture(c[0], c[1], Color.RED), c[2], 400);
            assertEquals(c[3], view.getLayoutParams().width);
            assertEquals(c[4], view.getLayoutParams().height);
        }
    }

    /**
     * A 100x100 sticker is enlarged 1.4x with its top-left at 160 - 50 = 110, the point that would
     * centre it at 1x in the 320 view. A 400x100 one keeps scale 1 and sits centred at (160 - 200,
     * 160 - 50) = (-40, 110). isStickersel is expected to be false right after adding, even though
     * issel was said.
     */
    @Test
    public void addstickerCentresEnlargesUnder300AndSelects() {
        add(Color.RED);
        assertEquals("issel ", said.toString());
        assertArrayEquals(new float[]{110, 110, 1.4f}, placed(), 0.01f);
        assertEquals(false, view.isStickersel());
        view.addsticker(picture(400, 100, Color.RED));
        assertArrayEquals(new float[]{-40, 110, 1}, placed(), 0.01f);
    }

    /**
     * Both stickers cover 110 to 250, so a touch at 180 picks the green one, added last. A touch
     * at 20 hits none and says nosel, yet isStickersel is expected to be true afterwards.
     */
    @Test
    public void fingerDownSelectsTopmostOrClearsSelection() {
        add(Color.RED);
        BrushSticker top = add(Color.GREEN);
        touch(ACTION_DOWN, 20, 20);
        assertTrue(view.isStickersel());
        touch(ACTION_DOWN, 180, 180);
        assertSame(top, canvas.getCurRemoveSticker());
        assertSame(top, view.getSeletedSticker());
        assertEquals("issel issel nosel issel ", said.toString());
    }

    /**
     * The two moves add (20, 10) and (20, -10), so the sticker moves across from 110 to 150 and
     * stays at 110 down. It then covers 150 to 290, which puts 270 on red; a single finger never
     * moves the view itself.
     */
    @Test
    public void dragMovesSelectedStickerAndNotTheView() {
        add(Color.RED);
        touch(ACTION_DOWN, 180, 180);
        touch(ACTION_MOVE, 200, 190);
        touch(ACTION_MOVE, 220, 180);
        assertArrayEquals(new float[]{150, 110, 1.4f}, placed(), 0.01f);
        assertEquals(Color.RED, canvas.getResultBitmap().getPixel(270, 180));
        assertEquals(0, view.getTranslationX(), 0);
    }

    /**
     * Canvas 180 to 200 maps to picture (50, 50) to (64.3, 50). The point (57, 65), 15 below that
     * line, is cleared, while (57, 85), 35 below, is not, and oldbit keeps its red. With the brush
     * off, the next move drags by 210 - 200 = 10, counted from the last brush point.
     */
    @Test
    public void brushErasesRoundSpotsAndKeepsOldbit() {
        BrushSticker sticker = add(Color.RED);
        view.setisbrush(true);
        touch(ACTION_DOWN, 180, 180);
        touch(ACTION_MOVE, 200, 180);
        assertEquals(0, Color.alpha(sticker.getBitmap().getPixel(57, 65)));
        assertEquals(Color.RED, sticker.getBitmap().getPixel(57, 85));
        assertEquals(Color.RED, sticker.getOldbit().getPixel(57, 65));
        view.setisbrush(false);
        touch(ACTION_MOVE, 210, 180);
        assertArrayEquals(new float[]{120, 110, 1.4f}, placed(), 0.01f);
    }

    /**
     * Deleting frees the selected sticker's bitmaps, and a second delete finds nothing selected,
     * so the one remaining sticker stays. The touch reselects that sticker and says issel.
     * Deleting the last sticker says nosel, whereas deleting with one left said nothing.
     */
    @Test
    public void deleteFreesSelectedAndSaysNoselWhenNoneRemain() {
        BrushSticker first = add(Color.RED);
        BrushSticker second = add(Color.GREEN);
        said.setLength(0);
        view.editButtonClicked(null);
        assertTrue(second.getBitmap().isRecycled());
        view.editButtonClicked(null);
        assertEquals(1, canvas.getStickers().size());
        touch(ACTION_DOWN, 180, 180);
        view.editButtonClicked(null);
        assertTrue(first.getOldbit().isRecycled());
        assertEquals(0, canvas.getStickers().size());
        assertEquals("issel nosel ", said.toString());
    }

    /**
     * Green at x 0 moves to x 99 in both bitmaps, a left-right flip of the selected sticker
     * whether the argument is null or the sticker. Once a touch on empty space clears the
     * selection, mirror changes nothing.
     */
    @Test
    public void mirrorFlipsInPlaceTwiceRestoresAndNeedsASelection() {
        Bitmap bit = picture(100, 100, Color.RED);
        bit.setPixel(0, 50, Color.GREEN);
        view.addsticker(bit);
        BrushSticker sticker = view.getSeletedSticker();
        view.mirror(null);
        assertEquals(Color.GREEN, sticker.getBitmap().getPixel(99, 50));
        assertEquals(Color.GREEN, sticker.getOldbit().getPixel(99, 50));
        view.mirror(sticker);
        assertEquals(Color.GREEN, sticker.getBitmap().getPixel(0, 50));
        touch(ACTION_DOWN, 20, 20);
        view.mirror(null);
        assertEquals(Color.GREEN, sticker.getBitmap().getPixel(0, 50));
    }

    /**
     * With nothing ever selected, copying adds nothing. After the brush clears picture point (50,
     * 50), the copy's pixel (49, 50) is still red, so the copy is made from oldbit and not from
     * the erased bitmap.
     */
    @Test
    public void copyAddsStickerFromOldbitOnlyOnceOneWasSelected() {
        view.copySticker();
        assertEquals(0, canvas.getStickers().size());
        add(Color.RED);
        view.setisbrush(true);
        touch(ACTION_DOWN, 180, 180);
        touch(ACTION_MOVE, 181, 180);
        view.copySticker();
        assertEquals(2, canvas.getStickers().size());
        assertEquals(Color.RED, view.getSeletedSticker().getBitmap().getPixel(49, 50));
    }

    /**
     * Both fingers move by (30, 20) while the span stays at 50, so the view only pans. A span
     * going from 50 to 100 doubles the scale to 2, and 100 to 200 would make 4 but stays at 2.
     * Then 200 to 100 halves it back to 1, so the limit is applied after each step.
     */
    @Test
    public void setsizeAndPinchScaleAtMost2AndTwoFingersPan() {
        view.setsize(1.5f);
        assertEquals(1.5f, view.getScaleX(), 0);
        view.setsize(1);
        touch(ACTION_DOWN, 50, 50);
        // ACTION_POINTER_DOWN with index 1 packed into the action bits: the second finger arrives.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 50, 100, 50);
        touch(ACTION_MOVE, 80, 70, 130, 70);
        assertEquals(30, view.getTranslationX(), 0.01);
        assertEquals(20, view.getTranslationY(), 0.01);
        touch(ACTION_MOVE, 80, 70, 180, 70);
        touch(ACTION_MOVE, 80, 70, 280, 70);
        assertEquals(2, view.getScaleX(), 0.01);
        assertEquals(2, view.getScaleY(), 0.01);
        touch(ACTION_MOVE, 80, 70, 180, 70);
        assertEquals(1, view.getScaleX(), 0.01);
    }

    /**
     * The crop is 640 wide against the 320 view, so the sticker's 110 to 250 becomes 220 to 500 in
     * the result: 360 falls inside it, and 200 shows the blue crop.
     */
    @Test
    public void resultStretchesStickerLayerOverCrop() {
        add(Color.RED);
        Bitmap result = view.getreslutbitmap();
        assertEquals(Color.RED, result.getPixel(360, 360));
        assertEquals(Color.BLUE, result.getPixel(200, 200));
    }

    @Test
    public void destoryFreesEveryStickerPicture() {
        BrushSticker sticker = add(Color.RED);
        view.destory();
        assertTrue(sticker.getBitmap().isRecycled() && sticker.getOldbit().isRecycled());
    }

    /**
     * LogAction(2, 0) logs ACTION_MOVE by name, while (2, 2), whose two arguments match, logs
     * nothing. 7 is logged as its number, and all entries appear under the stub KLog's tag.
     */
    @Test
    public void logActionLogsNewActionsByNameOrNumber() {
        ShadowLog.clear();
        StickerImageView.LogAction(2, 0);
        StickerImageView.LogAction(2, 2);
        StickerImageView.LogAction(7, 0);
        assertEquals("ACTION_MOVE", ShadowLog.getLogsForTag("KLog").get(0).msg);
        assertEquals("7", ShadowLog.getLogsForTag("KLog").get(1).msg);
        assertEquals(2, ShadowLog.getLogsForTag("KLog").size());
    }
}
