package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * The extension's service: NfExtensionReceiver hands it every host intent. It registers with
 * NfRegistrationInformation and gives each host a control manager that starts with NfControl.
 */
public class NfExtensionService extends ExtensionService {

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new NfRegistrationInformation(this);
    }

    @Override
    public ControlExtension createControlExtension(String hostAppPackageName) {
        return new ControlManagerSmartWatch2(this, hostAppPackageName, new Intent(this, NfControl.class));
    }
}
