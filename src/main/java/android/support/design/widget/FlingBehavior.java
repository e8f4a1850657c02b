package android.support.design.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.math.MathUtils;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Base {@link android.support.design.widget.CoordinatorLayout.Behavior Behavior} class used to support
 * fling/scrolling interactions for a {@link android.view.View View}.
 *
 * @param <V> the View type that this Behavior operates on
 */
public abstract class FlingBehavior<V extends View> extends ViewOffsetBehavior<V> {
    /**
     * Drag and fling state. activePointerId and touchSlop use -1 to mean unset, and
     * velocityTracker is non-null only between an accepted ACTION_DOWN and the following UP or
     * CANCEL.
     */
    private Runnable flingRunnable;
    ScrollerCompat scroller;
    private boolean isDragging;
    private int activePointerId = -1;
    private int lastTouchY;
    private int touchSlop = -1;
    private VelocityTracker velocityTracker;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    protected int getCurrentOffset() {
        return getTopAndBottomOffset();
    }

    /**
     * Moves the view to newY, clamped to [minY, maxY], and returns the distance it moved.
     */
    protected int scrollAndClamp(CoordinatorLayout coordinatorLayout,V child, int newY, int minY, int maxY) {
        // Returns currentY - newY after clamping. For example, with current -10, newY -50 and
        // range [-30, 0], the view moves to -30 and 20 is returned. When minY is 0 or the current
        // offset is outside the range, nothing moves and 0 is returned.
        final int currentY = getTopAndBottomOffset();

        if (minY != 0 && currentY >= minY && currentY <= maxY) {
            newY = MathUtils.clamp(newY, minY, maxY);
            if (currentY != newY) {
                setTopAndBottomOffset(newY);
                return currentY - newY;
            }
        }
        return 0;
    }

    protected int getViewHeight(V child) {
        return child.getHeight();
    }

    protected void onFlingFinished(CoordinatorLayout parent, V layout) {
        // no-op
    }

    /**
     * Called when the user's input indicates that a fling event has occurred.
     *
     *
     * @param velocityY the Y velocity
     * @param minY the minimum Y value that the view can be scrolled to
     * @param maxY the maximum Y value that the view can be scrolled to
     * @return true if a fling was started
     */

    protected final boolean fling(CoordinatorLayout coordinatorLayout, V layout, int minY, int maxY, float velocityY) {
        // A pending FlingRunnable is removed first so that only one runnable at a time drives the
        // scroller and the offset.
        if (flingRunnable != null) {
            layout.removeCallbacks(flingRunnable);
            flingRunnable = null;
        }

        if (scroller == null) {
            scroller = ScrollerCompat.create(layout.getContext());
        }

        // The fling starts from the current offset. x is pinned to 0 and y is bounded by [minY,
        // maxY].
        scroller.fling(
                0, getTopAndBottomOffset(), // curr
                0, Math.round(velocityY), // velocity.
                0, 0, // x
                minY, maxY); // y

        if (scroller.computeScrollOffset()) {
            flingRunnable = new FlingRunnable(coordinatorLayout, layout);
            ViewCompat.postOnAnimation(layout, flingRunnable);
            return true;
        } else {
            // When no runnable is posted, onFlingFinished runs right away, so callers get the
            // finish callback either way.
            onFlingFinished(coordinatorLayout, layout);
            return false;
        }
    }

    /**
     * Intercepts the touch stream once a vertical drag passes the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        // The touch slop is looked up once, on the first event, because it needs a Context.
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        // check if we should continue to sniff for other views
        if (ev.getAction() == MotionEvent.ACTION_MOVE && isDragging) {
            // Once a drag has been claimed, later moves are intercepted without running the checks
            // again.
            return true;
        }

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN: {
                isDragging = false;
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();

                // canDrag returns false by default, so unless a subclass overrides it no pointer
                // is recorded and the gesture is never intercepted.
                if (canDrag(child) && parent.isPointInChildBounds(child, x, y)) {
                    lastTouchY = y;
                    activePointerId = ev.getPointerId(0);
                    ensureVelocityTracker();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                // -1 means the down event was not accepted.
                if (activePointerId == -1) {
                    // If we don't have a valid id, the touch down wasn't on
                    // a child.
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    // If we have an invalid active pointer we return.
                    break;
                }

                final int y = (int) ev.getY(pointerIndex);
                final int yDiff = Math.abs(y - lastTouchY);
                // The drag is claimed only after the finger travels more than the slop from the
                // down position.
                if (yDiff > touchSlop) {
                    isDragging = true;
                    lastTouchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                isDragging = false;
                activePointerId = -1;
                // The tracker is recycled and cleared here, so the addMovement below skips this
                // final event.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        return isDragging;
    }

    public int scrollBy(CoordinatorLayout parent, V layout, int pixels) {
        // pixels is passed as the target offset, not a delta. Because the bounds are the full int
        // range, the clamp never limits it.
        return scrollAndClamp(parent, layout, pixels, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    protected final int scrollRelative(CoordinatorLayout parent, V child, int deltaY, int minY, int maxY) {
        // The target is the current offset minus deltaY. For example, offset -50 and deltaY 20
        // give a target of -70.
        return scrollAndClamp(parent, child, getCurrentOffset() - deltaY, minY, maxY);
    }

    protected int getMinOffset(V child) {
        // This is the lowest offset a drag can reach. A 200px tall view can be dragged up to -200.
        return -child.getHeight();
    }

    /**
     * Returns whether the view may be dragged; by default it may not.
     *
     * @param view the view this Behavior operates on
     * @return true if the view can be dragged
     */
    protected boolean canDrag(V view) {
        return false;
    }


    /**
     * Drags the view while the touch moves and flings it when the touch is released.
     */
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();

                // Returning false when the touch is outside the child or canDrag fails means no
                // further events of this gesture arrive here.
                if (parent.isPointInChildBounds(child, x, y) && canDrag(child)) {
                    // touch down inside child view
                    lastTouchY = y;
                    activePointerId = ev.getPointerId(0);
                    ensureVelocityTracker();
                    break;
                } else {
                    return false;
                }

            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    return false;
                }

                final int currentY = (int) ev.getY(activePointerIndex);
                // dy is positive when the finger moves up.
                int dy = lastTouchY - currentY;

                if (!isDragging && Math.abs(dy) > touchSlop) {
                    isDragging = true;
                    // The slop is removed from the first step so the view does not jump. With a
                    // slop of 8 and dy of 20, the view moves 12.
                    if (dy > 0) {
                        dy -= touchSlop;
                    } else {
                        dy += touchSlop;
                    }
                }

                if (isDragging) {
                    lastTouchY = currentY;
                    // The drag is kept within [getMinOffset(child), 0].
                    scrollRelative(parent, child, dy, getMinOffset(child), 0);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);

                    // 1000 gives the velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float yvel = VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
                    // The fling range [-height, 0] matches the drag range only while getViewHeight
                    // and getMinOffset both use the child's height.
                    fling(parent, child, -getViewHeight(child), 0, yvel);
                }

                // $FALLTHROUGH
            case MotionEvent.ACTION_CANCEL:
                // Both UP, falling through from above, and CANCEL reset the state and recycle the
                // tracker.
                isDragging = false;
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        // Every event is consumed once the down has been accepted.
        return true;
    }

    /**
     * Reposts itself on each animation frame, feeding the scroller's value to scrollBy, until the
     * scroller check fails. Then it calls onFlingFinished.
     */
    class FlingRunnable implements Runnable {
        private final CoordinatorLayout parent;
        private final V layout;

        FlingRunnable(CoordinatorLayout parent, V layout) {
            this.parent = parent;
            this.layout = layout;
        }

        @Override
        public void run() {
            if (layout != null && scroller != null) {
                if (scroller.computeScrollOffset()) {
                    scrollBy(parent, layout, scroller.getCurrY());

                    // Post ourselves so that we run on the next animation
                    ViewCompat.postOnAnimation(layout, this);
                } else {
                    onFlingFinished(parent, layout);
                }
            }
        }
    }

}
