/*
 * Stand-in for the watch library's RegistrationInformation: what an extension tells the host when
 * it registers.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

public abstract class RegistrationInformation {
    /** The extension does not use that API. */
    public static final int API_NOT_REQUIRED = 0;

    public abstract int getRequiredControlApiVersion();

    public abstract int getRequiredSensorApiVersion();

    public abstract int getRequiredNotificationApiVersion();

    public abstract int getRequiredWidgetApiVersion();

    /** The values of the extension's registration (name, icons, configuration activity...). */
    public abstract ContentValues getExtensionRegistrationConfiguration();

    public boolean controlInterceptsBackButton() {
        return false;
    }

    public boolean supportsLowPowerMode() {
        return false;
    }

    public boolean isDisplaySizeSupported(final int width, final int height) {
        return false;
    }
}
