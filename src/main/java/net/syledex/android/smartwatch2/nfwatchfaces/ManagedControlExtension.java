package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * A control that ControlManagerSmartWatch2 stacks: NfControl and the two list controls.
 */
public abstract class ManagedControlExtension extends ControlExtension {

    protected final ControlManagerSmartWatch2 mControlManager;
    protected final Intent mIntent;

    public ManagedControlExtension(Context context, String hostAppPackageName,
            ControlManagerSmartWatch2 controlManager, Intent intent) {
        super(context, hostAppPackageName);
        mControlManager = controlManager;
        mIntent = intent;
    }

    /** Leaves this control: the manager closes it and resumes the one below. */
    public void onBack() {
        mControlManager.onBack();
    }
}
