/*
 * Robolectric test of FlingBehavior through a minimal subclass whose canDrag always allows
 * dragging. A 200-pixel-tall View is placed in a CoordinatorLayout, and touch events sent to the
 * layout reach the behavior. Each touch idles the main looper for 10 ms, so moves carry distinct
 * times. The test checks that the drag starts only past the touch slop, that the sheet's top stays
 * between minus its height and zero, and that a quick upward release settles it at -200.
 */
package com.talvilio.insafcabsdriverapp;

import android.app.Activity;
import android.os.SystemClock;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FlingBehavior;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** FlingBehavior: a sheet in a CoordinatorLayout dragged and flung by touches the layout passes on. */
@RunWith(RobolectricTestRunner.class)
public class FlingBehaviorTest {

    static class Sheet extends FlingBehavior<View> {
        @Override
        protected boolean canDrag(View view) {
            return true;
        }
    }

    private CoordinatorLayout parent;
    /**
     * Every event in one gesture shares this down time, so the layout treats the events as a
     * single gesture.
     */
    private long downTime;

    private void touch(int action, int y) {
        // The x position stays at 50 and only y changes, so the drag is purely vertical.
        parent.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 50, y, 0));
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    @Test
    public void sheetIsDraggedPastTheSlopAndFlungWithinMinusItsHeightAndZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new CoordinatorLayout(activity);
        View sheet = new View(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200);
        params.setBehavior(new Sheet());
        parent.addView(sheet, params);
        activity.setContentView(parent);
        ShadowLooper.idleMainLooper();
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();

        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 150);
        touch(MotionEvent.ACTION_MOVE, 110);
        // The finger moved up 40 pixels, and the first slop pixels only start the drag; the sheet
        // moves by the rest.
        assertEquals(-(40 - slop), sheet.getTop());
        touch(MotionEvent.ACTION_MOVE, 300);
        // A 190-pixel move down would take the top above zero, so it is clamped to 0.
        assertEquals(0, sheet.getTop());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_MOVE, 250);
        // Once dragging, there is no slop: the 50-pixel move up from 300 moves the top to -50.
        assertEquals(-50, sheet.getTop());
        touch(MotionEvent.ACTION_MOVE, 230);
        touch(MotionEvent.ACTION_UP, 210);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The upward release flings the sheet to its lowest allowed top, minus its 200-pixel
        // height.
        assertEquals(-200, sheet.getTop());
    }
}
