/*
 * Keeps a stack of ManagedControlExtensions and forwards host events to the top one. New controls
 * are built by reflection from the class an intent names. mResumed records whether the host has
 * resumed this manager, so children get onResume and onPause in matched pairs as they are pushed
 * and popped. onStart must run first: it builds the base control, and the event methods peek
 * without a null check.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The control the service hands to the host. It keeps a stack of ManagedControlExtensions: the
 * top one is shown and gets every host event; back closes it and shows the one below.
 */
public class ControlManagerSmartWatch2 extends ControlExtension {

    private static final int KEY_ACTION_RELEASE = 1;
    private static final int KEY_BACK = 8;

    private final Deque<ManagedControlExtension> mControlStack = new ArrayDeque<ManagedControlExtension>();
    private final Intent mFirstIntent;
    /**
     * True between onResume and onPause; startControl and onBack pause or resume children only
     * while it is set.
     */
    private boolean mResumed = false;

    public ControlManagerSmartWatch2(Context context, String hostAppPackageName, Intent intent) {
        super(context, hostAppPackageName);
        mFirstIntent = intent;
    }

    /** Creates the control class that the intent names and shows it on top of the current one. */
    public void startControl(Intent intent) {
        ManagedControlExtension control = createControl(intent);
        ManagedControlExtension current = mControlStack.peek();
        // Only a resumed top is paused, so every onPause a child gets follows an onResume.
        if (current != null && mResumed) {
            current.onPause();
        }
        mControlStack.push(control);
        control.onStart();
        if (mResumed) {
            control.onResume();
        }
    }

    /** Closes the top control and resumes the one below, while more than one is stacked. */
    public void onBack() {
        // The base control is never popped, so back with one control stacked does nothing.
        if (mControlStack.size() <= 1) {
            return;
        }
        ManagedControlExtension top = mControlStack.pop();
        if (mResumed) {
            top.onPause();
        }
        top.onStop();
        top.onDestroy();
        if (mResumed) {
            mControlStack.peek().onResume();
        }
    }

    private ManagedControlExtension createControl(Intent intent) {
        try {
            // The intent must name a component whose class has a public constructor taking
            // Context, String, ControlManagerSmartWatch2 and Intent. A reflection failure becomes
            // an IllegalArgumentException carrying the cause; a class of another type fails at the
            // cast.
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            return (ManagedControlExtension) cls
                    .getConstructor(Context.class, String.class, ControlManagerSmartWatch2.class, Intent.class)
                    .newInstance(mContext, mHostAppPackageName, this, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create control " + intent.getComponent(), e);
        }
    }

    @Override
    public void onStart() {
        // Only an empty stack gets the base control from mFirstIntent; a later start leaves the
        // stack as it is.
        if (mControlStack.isEmpty()) {
            ManagedControlExtension control = createControl(mFirstIntent);
            mControlStack.push(control);
            control.onStart();
        }
    }

    @Override
    public void onResume() {
        mResumed = true;
        // Needs onStart first, or peek returns null and this throws.
        mControlStack.peek().onResume();
    }

    @Override
    public void onPause() {
        // Guards against a second pause, as when onStop follows the host's onPause.
        if (mResumed && !mControlStack.isEmpty()) {
            mControlStack.peek().onPause();
        }
        mResumed = false;
    }

    @Override
    public void onStop() {
        // The top is paused before any control is stopped.
        onPause();
        // ArrayDeque iterates from the top of the stack down to the base.
        for (ManagedControlExtension control : mControlStack) {
            control.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys from the top down and leaves the stack empty.
        while (!mControlStack.isEmpty()) {
            mControlStack.pop().onDestroy();
        }
    }

    @Override
    public void onTouch(ControlTouchEvent event) {
        mControlStack.peek().onTouch(event);
    }

    @Override
    public void onSwipe(int direction) {
        mControlStack.peek().onSwipe(direction);
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        // A back release with more than one control stacked goes to the top's onBack, which closes
        // it by default. With only the base, the key reaches it as a plain key.
        if (action == KEY_ACTION_RELEASE && keyCode == KEY_BACK && mControlStack.size() > 1) {
            mControlStack.peek().onBack();
        } else {
            mControlStack.peek().onKey(action, keyCode, timeStamp);
        }
    }

    @Override
    public void onRequestListItem(int layoutReference, int listItemPosition) {
        mControlStack.peek().onRequestListItem(layoutReference, listItemPosition);
    }

    @Override
    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
        mControlStack.peek().onListItemClick(listItem, clickType, itemLayoutReference);
    }

    @Override
    public void onListItemSelected(ControlListItem listItem) {
        mControlStack.peek().onListItemSelected(listItem);
    }

    /**
     * The host's low-power change reaches NfControl when it is the current control: 1 for low
     * power, 0 otherwise. (A paused NfControl must not restart its timer and monitors.)
     */
    @Override
    public void onPowerModeChange(boolean lowPower) {
        ManagedControlExtension current = mControlStack.peek();
        // Any other control on top gets no power change.
        if (current instanceof NfControl) {
            ((NfControl) current).onPowerstate(lowPower ? 1 : 0);
        }
    }
}
