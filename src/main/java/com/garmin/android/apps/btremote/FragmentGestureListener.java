/*
 * Turns touch gestures into calls on a ControllerFragment. Large vertical flings switch its scroll
 * view, large horizontal flings call its swipe methods, and a scroll step of more than 3 pixels
 * resets its button view. onDown returns true so the detector keeps tracking the gesture and later
 * events arrive.
 */
package com.garmin.android.apps.btremote;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FragmentGestureListener extends GestureDetector.SimpleOnGestureListener {
    @SuppressWarnings("unused")
	private static final String TAG = FragmentGestureListener.class
            .getSimpleName();
    private static final boolean D = false;

    private ControllerFragment mControllerFragment;
    private TouchPadFragment mTouchPadFragment;


    public FragmentGestureListener(ControllerFragment controllerFragment) {
        super();
        this.mControllerFragment = controllerFragment;
    }

    public FragmentGestureListener(TouchPadFragment touchPadFragment) {
        super();
        this.mTouchPadFragment = touchPadFragment;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // The 3 pixel threshold on either axis ignores small jitter; the distances are the change
        // since the previous scroll event.
        if (mControllerFragment != null && (Math.abs(distanceX) > 3 || Math.abs(distanceY) > 3)) {
            mControllerFragment.resetBtnView();
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // A listener made for a TouchPadFragment has no controller to swap or swipe.
        if (mControllerFragment == null) {
            return false;
        }
        boolean result = true;

        // Vertical checks come first, so a diagonal fling passing both tests counts as vertical;
        // start y 800 and end y 400 with velocityY -500 give a 400 pixel upward move and call
        // setScrollView(false).
        if (e1.getY() - e2.getY() > 300 && Math.abs(velocityY) > 200) {
            mControllerFragment.setScrollView(false);
        } else if (e2.getY() - e1.getY() > 300 && Math.abs(velocityY) > 200) {
            mControllerFragment.setScrollView(true);

        }

        else if (e2.getX() - e1.getX() > 300 && Math.abs(velocityX) > 200) {
            mControllerFragment.swipeRight();
        } else if (e1.getX() - e2.getX() > 300 && Math.abs(velocityX) > 200) {
            mControllerFragment.swipeLeft();
        } else {
            result = false;
        }

        return result;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return super.onDoubleTap(e);
    }
    
}
