/*
 * Turns touch events into a begin, repeated scale steps and an end, reported to a
 * SimpleOnScaleGestureListener. The listener reads getScaleFactor during each onScale.
 */
package mobi.alriro.lib.sticker.util;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the span between the first two pointers.
 */
public class MyScaleGestureDetector {

    private final SimpleOnScaleGestureListener listener;
    private boolean inProgress;
    private float prevSpan, curSpan;

    /**
     * context is not used.
     */
    public MyScaleGestureDetector(Context context, SimpleOnScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second pointer's arrival begins a gesture; a third finger neither
                // restarts nor resets it. onScaleBegin's result decides whether moves are
                // followed.
                if (ev.getPointerCount() == 2) {
                    prevSpan = curSpan = span(ev);
                    inProgress = listener.onScaleBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && ev.getPointerCount() >= 2) {
                    curSpan = span(ev);
                    listener.onScale(this);
                    // prevSpan moves up after each onScale, so getScaleFactor gives the change
                    // since the last move, not since the start; onScale's result is ignored.
                    prevSpan = curSpan;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger lifting ends the gesture, even a third.
                if (inProgress) {
                    inProgress = false;
                    listener.onScaleEnd(this);
                }
                break;
        }
        return true;
    }

    public float getScaleFactor() {
        // For example, a span going from 50 to 100 gives 2; a previous span of 0, both fingers on
        // one point, gives 1 instead of dividing by zero.
        return prevSpan > 0 ? curSpan / prevSpan : 1f;
    }

    private static float span(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    public static class SimpleOnScaleGestureListener {

        public boolean onScale(MyScaleGestureDetector detector) {
            return false;
        }

        public boolean onScaleBegin(MyScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(MyScaleGestureDetector detector) {
        }
    }
}
