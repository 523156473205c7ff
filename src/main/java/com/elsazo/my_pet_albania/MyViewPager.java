/*
 * Gates both touch entry points on the one swipeable flag. When it is false, onInterceptTouchEvent
 * never takes events from child views and onTouchEvent consumes none, so the pager cannot be
 * dragged while its children still get their touches.
 */
package com.elsazo.my_pet_albania;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose finger swiping can be turned off (setSwipeable(false)); setCurrentItem still works.
 */
public class MyViewPager extends ViewPager {

    private boolean swipeable = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so with swipeable false the superclass never sees the event and
        // records no drag state.
        return swipeable && super.onInterceptTouchEvent(ev);
    }
}
