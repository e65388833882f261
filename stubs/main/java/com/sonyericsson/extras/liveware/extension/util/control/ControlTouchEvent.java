/*
 * Stand-in for the watch library's ControlTouchEvent: a touch on the watch screen.
 * Action 0 is press, 1 long press, 2 release.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlTouchEvent {
    private final int mAction;
    private final long mTimeStamp;
    private final int mX;
    private final int mY;

    public ControlTouchEvent(final int action, final long timeStamp, final int x, final int y) {
        mAction = action;
        mTimeStamp = timeStamp;
        mX = x;
        mY = y;
    }

    public int getAction() {
        return mAction;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
