/*
 * Auto-scrolls a ListView while a finger rests near its top or bottom edge. onTouch turns each
 * touch position into a signed speed per axis with computeTargetVelocity, which relies on
 * computeEdgeValue and the interpolator, and stores the pair in scrollState. If canScrollList
 * finds room in the vertical direction, it starts the B_2 runnable, delayed by the tap timeout on
 * the first step after a down event. Lifting or cancelling calls advanceAnimation, which records
 * timing into scrollState. The flags isBlocked, isAnimating and isScrolling are shared between
 * these calls and decide whether a new run may start.
 */
package R;

import L0.B_2;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

/**
 * Rolagem automática
 */
public final class AutoScroller implements View.OnTouchListener {

    public static final int TAP_TIMEOUT;
    public final AccelerateInterpolator interpolator;
    public final ListView listView;
    public final View view;

    static {
        // Read once for the class and used as delayMillis, the wait before the first scroll step
        // after a finger goes down.
        TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    }

    public AutoScroller(ListView listView) {
        super();
        // state and scrollState are the same object, so writes through either name below land in
        // one place.
        a_2 state = new a_2();

        state.e = Long.MIN_VALUE;
        state.g = -1L;
        state.f = 0L;

        this.scrollState = state;
        this.interpolator = new AccelerateInterpolator();
        this.maxEdgeRatio = new float[]{0.0F, 0.0F};
        this.maxVelocityOffset = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.acceleration = new float[]{0.0F, 0.0F};
        this.minVelocity = new float[]{0.0F, 0.0F};
        this.maxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.view = listView;

        float density = Resources.getSystem().getDisplayMetrics().density;
        // Base speeds are scaled by screen density, rounded to a whole number, then divided by
        // 1000. With density 2.0 this gives (int)(3150 + 0.5) = 3150, so 3.15, and the minimum
        // below gives 0.63.
        float maxSpeed = (int) (1575.0F * density + 0.5F) / 1000.0F;
        this.maxVelocity[0] = maxSpeed;
        this.maxVelocity[1] = maxSpeed;
        float minSpeed = (int) (315.0F * density + 0.5F) / 1000.0F;
        this.minVelocity[0] = minSpeed;
        this.minVelocity[1] = minSpeed;
        // Selects the branch of computeEdgeValue where a touch past the view's edge keeps full
        // strength only while isBlocked is set.
        this.edgeType = 1;
        this.maxVelocityOffset[0] = Float.MAX_VALUE;
        this.maxVelocityOffset[1] = Float.MAX_VALUE;
        // With no absolute cap, each edge zone is 20% of the touched view's size on that axis.
        this.maxEdgeRatio[0] = 0.2F;
        this.maxEdgeRatio[1] = 0.2F;
        this.acceleration[0] = 0.001F;
        this.acceleration[1] = 0.001F;
        this.delayMillis = TAP_TIMEOUT;
        // b is the upper bound that advanceAnimation puts on the elapsed time it records.
        this.scrollState.a = 500;
        state.b = 500;

        this.listView = listView;
    }

    public boolean isAnimating;
    public boolean isActive;
    public boolean isBlocked;
    public boolean isEnabled;
    public boolean isScrolling;
    public B_2 animationRunnable;
    public final int delayMillis;
    public final int edgeType;
    public final float[] acceleration;
    public final float[] maxEdgeRatio;
    public final float[] maxVelocity;
    public final float[] maxVelocityOffset;
    public final float[] minVelocity;
    public final a_2 scrollState;

    /**
     * A value inside [min, max] is returned unchanged, and a NaN value fails both comparisons and
     * is returned as is.
     */
    public static float clamp(float value, float min, float max) {
        if (value > max) {
            return max;
        } else {
            return value < min ? min : value;
        }
    }

    /**
     * Calcula a velocidade de rolagem num eixo a partir da posição do toque perto das bordas.
     */
    public final float computeTargetVelocity(int axis, float coordinate, float srcSize, float dstSize) {
        // Worked example on one axis: srcSize 1000 gives a 200 edge zone. At coordinate 950 the
        // leading edge value is 0 and the trailing one is 1 - 50/200 = 0.75. The interpolator
        // turns 0.75 into 0.5625, and with dstSize 1000 and acceleration 0.001 that speed is
        // raised to the minimum, 0.63 at density 2.
        float edgeSize = clamp(this.maxEdgeRatio[axis] * srcSize, 0.0F, this.maxVelocityOffset[axis]);
        float leadingValue = this.computeEdgeValue(coordinate, edgeSize);
        // Subtracting lets the nearer edge win and yields a signed value in [-1, 1], negative near
        // the start and positive near the end.
        float value = this.computeEdgeValue(srcSize - coordinate, edgeSize) - leadingValue;
        AccelerateInterpolator accelerateInterpolator = this.interpolator;
        float interpolated;
        float edgeValue;
        // The interpolator expects input in [0, 1], so a negative value is mirrored through it and
        // its sign restored afterwards.
        if (value < 0.0F) {
            interpolated = -accelerateInterpolator.getInterpolation(-value);
            edgeValue = clamp(interpolated, -1.0F, 1.0F);
        } else if (!(value > 0.0F)) {
            edgeValue = 0.0F;
        } else {
            interpolated = accelerateInterpolator.getInterpolation(value);
            edgeValue = clamp(interpolated, -1.0F, 1.0F);
        }
        // Outside both edge zones the axis does not scroll, so the minimum speed is not applied
        // there.
        if (edgeValue == 0.0F) {
            return 0.0F;
        }
        float relativeVelocity = this.acceleration[axis];
        float minimum = this.minVelocity[axis];
        float maximum = this.maxVelocity[axis];
        float targetVelocity = relativeVelocity * dstSize;
        if (edgeValue > 0.0F) {
            return clamp(edgeValue * targetVelocity, minimum, maximum);
        }
        return -clamp(-edgeValue * targetVelocity, minimum, maximum);
    }

    /**
     * Maps a distance from an edge to a strength; leading is the depth of the edge zone, and a
     * zero depth yields 0, which also avoids dividing by zero.
     */
    public final float computeEdgeValue(float current, float leading) {
        if (leading == 0.0F) {
            return 0.0F;
        } else {
            int type = this.edgeType;
            if (type != 0) {
                if (type != 1) {
                    if (type != 2) {
                        return 0.0F;
                    }

                    // Type 2 reacts only past the edge and grows with the overshoot: current -100
                    // with leading 200 gives 0.5.
                    if (current < 0.0F) {
                        return current / -leading;
                    }
                } else if (current < leading) {
                    // Inside the zone, strength falls linearly from 1 at the edge to 0 at its
                    // inner border: current 50 of 200 gives 0.75.
                    if (current >= 0.0F) {
                        return 1.0F - current / leading;
                    }

                    // A touch beyond the edge counts as full strength only once a run has set
                    // isBlocked.
                    if (this.isBlocked) {
                        return 1.0F;
                    }
                }

                return 0.0F;
            } else {
                // Type 0 uses the same linear ramp but gives 0 for touches beyond the edge.
                return current < leading && current >= 0.0F ? 1.0F - current / leading : 0.0F;
            }
        }
    }

    public final void advanceAnimation() {
        boolean animating = this.isAnimating;
        int rampDown = 0;
        if (animating) {
            // While a run is active, clearing isBlocked lets a later touch event start the
            // runnable again.
            this.isBlocked = false;
        } else {
            a_2 state = this.scrollState;
            long now = AnimationUtils.currentAnimationTimeMillis();
            // Elapsed time since state.e is clamped into [0, state.b]. With b at 500, 800 ms
            // records 500, 120 records 120, and a negative difference records 0.
            int elapsed = (int) (now - state.e);
            int maxRampDown = state.b;
            if (elapsed > maxRampDown) {
                rampDown = maxRampDown;
            } else if (elapsed >= 0) {
                rampDown = elapsed;
            }

            state.i = rampDown;
            state.h = state.a(now);
            state.g = now;
        }

    }

    public final boolean canScrollList() {
        a_2 state = this.scrollState;
        float velocityY = state.d;
        // Dividing by the absolute value yields 1, -1, or NaN for a zero speed, and the int cast
        // turns NaN into 0, so no vertical speed means no scroll.
        int direction = (int) (velocityY / Math.abs(velocityY));
        boolean canScroll = false;
        if (direction != 0) {
            ListView list = this.listView;
            int count = list.getCount();
            if (count != 0) {
                int childCount = list.getChildCount();
                int firstPosition = list.getFirstVisiblePosition();
                // Scrolling down needs items past the last visible one or a last child cut off at
                // the bottom. Scrolling up needs items before the first visible one or a first
                // child cut off at the top.
                if (direction > 0
                        ? firstPosition + childCount < count
                        || list.getChildAt(childCount - 1).getBottom() > list.getHeight()
                        : direction < 0 && (firstPosition > 0 || list.getChildAt(0).getTop() < 0)) {
                    canScroll = true;
                }
            }
        }

        return canScroll;
    }

    @Override
    public final boolean onTouch(View touchedView, MotionEvent event) {
        // Every path returns false, leaving the event unconsumed so the list still handles the
        // touch itself.
        if (!this.isEnabled) {
            return false;
        }
        // Masked actions 0, 1, 2 and 3 are down, up, move and cancel. Up and cancel only record
        // timing, and any other action is ignored.
        int action = event.getActionMasked();
        if (action != 0) {
            if (action == 1) {
                this.advanceAnimation();
                return false;
            }
            if (action != 2) {
                if (action != 3) {
                    return false;
                }
                this.advanceAnimation();
                return false;
            }
        } else {
            // A new gesture resets isScrolling so the first step waits for the tap delay again.
            this.isActive = true;
            this.isScrolling = false;
        }
        float x = event.getX();
        View target = this.view;
        float velocityX = this.computeTargetVelocity(0, x, (float) touchedView.getWidth(), (float) target.getWidth());
        float velocityY = this.computeTargetVelocity(1, event.getY(), (float) touchedView.getHeight(), (float) target.getHeight());
        a_2 state = this.scrollState;
        state.c = velocityX;
        state.d = velocityY;
        // isBlocked stops repeated move events from restarting the runnable until advanceAnimation
        // clears it.
        if (!this.isBlocked && this.canScrollList()) {
            if (this.animationRunnable == null) {
                this.animationRunnable = new B_2(2, this);
            }

            this.isBlocked = true;
            this.isAnimating = true;
            int delay;
            // The first step of a gesture is posted after delayMillis so a plain tap near an edge
            // does not scroll; later steps run at once.
            if (!this.isScrolling && (delay = this.delayMillis) > 0) {
                B_2 runnable = this.animationRunnable;
                target.postOnAnimationDelayed(runnable, delay);
            } else {
                this.animationRunnable.run();
            }

            this.isScrolling = true;
        }

        return false;
    }
}
