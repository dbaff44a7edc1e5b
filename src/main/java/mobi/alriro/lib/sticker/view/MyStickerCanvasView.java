/*
 * Lets a StickerTouch see each touch first, then runs StickerCanvasView's own handling, and
 * returns the flag set by setTouchResult instead of the canvas's result.
 */
package mobi.alriro.lib.sticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Hands every touch to its StickerTouch before the canvas's own handling.
 */
public class MyStickerCanvasView extends StickerCanvasView {

    private StickerTouch stickerTouch;
    private boolean touchResult;

    public MyStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickerTouch(StickerTouch stickerTouch) {
        this.stickerTouch = stickerTouch;
    }

    public void setTouchResult(boolean touchResult) {
        this.touchResult = touchResult;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // stickerTouch must be set before the first touch, and it sees the selection as it was
        // before this event.
        stickerTouch.Stickertouch(ev);
        super.onTouchEvent(ev);
        // False, the default, tells Android the touch was not taken, so after a false ACTION_DOWN
        // the rest of that gesture is not delivered here.
        return touchResult;
    }
}
