/*
 * Stand-in for androidx's multi-kind runnable (served only as an AAR); kind 2 is the auto-scroll
 * animation step of an AutoScroller: its first run after a start begins the ramp; then, while the
 * ramp has not run out and the list can scroll, it scrolls the list by the distance for the time
 * since the last step and posts itself on the next animation frame; otherwise it clears isBlocked.
 * The first step after a touch went down (isActive) cancels the list's own handling of that touch,
 * so that the scroll is not taken for a tap or a long press.
 */
package L0;

import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import R.AutoScroller;
import R.a_2;

public final class B_2 implements Runnable {
    public final int kind;
    public final AutoScroller scroller;

    public B_2(int kind, AutoScroller scroller) {
        this.kind = kind;
        this.scroller = scroller;
    }

    @Override
    public void run() {
        if (kind != 2 || !scroller.isBlocked) {
            return;
        }
        a_2 state = scroller.scrollState;
        long now = AnimationUtils.currentAnimationTimeMillis();
        if (scroller.isAnimating) {
            scroller.isAnimating = false;
            state.e = now;
            state.f = now;
            state.g = -1L;
            state.h = 0f;
            state.i = 0;
        }
        boolean finished = state.g > 0 && now > state.g + state.i;
        if (finished || !scroller.canScrollList()) {
            scroller.isBlocked = false;
            return;
        }
        if (scroller.isActive) {
            scroller.isActive = false;
            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            scroller.view.onTouchEvent(cancel);
            cancel.recycle();
        }
        long elapsed = now - state.f;
        state.f = now;
        // Here the raw ramp value scales the step; AutoScrollHelper first maps its ramp value v
        // through -4v*v+4v, so its speed eases in and out.
        int distance = (int) (elapsed * state.a(now) * state.d);
        scroller.listView.scrollListBy(distance);
        scroller.view.postOnAnimation(this);
    }
}
