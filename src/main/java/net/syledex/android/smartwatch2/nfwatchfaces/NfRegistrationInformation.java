/*
 * Supplies the SmartWatch extension's registration data to the host: required API levels,
 * back-button and low-power behaviour, the registration ContentValues and the display sizes it
 * accepts. Low-power support is read from the pref_lowpower setting each time it is requested, so
 * a later registration reports the current value. Display support depends on NfControl's width and
 * height checks.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * The <code>RegistrationInformation</code> class provides registration
 * information to Live Ware.
 */
public class NfRegistrationInformation extends RegistrationInformation {
	
    /**
     * Used for preferences, resources and resource URIs; the constructor rejects null, so every
     * method can rely on it.
     */
    final Context mContext;

    protected NfRegistrationInformation(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;
    }  
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getRequiredControlApiVersion() {
        // Control API version 2 is required; the sensor, notification and widget APIs are not.
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRequiredSensorApiVersion() {
        return RegistrationInformation.API_NOT_REQUIRED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRequiredNotificationApiVersion() {
        return RegistrationInformation.API_NOT_REQUIRED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRequiredWidgetApiVersion() {
        return RegistrationInformation.API_NOT_REQUIRED;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean controlInterceptsBackButton() {
        return true;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsLowPowerMode() {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	    // Defaults to true when the user has never set the option.
	    return prefs.getBoolean("pref_lowpower",true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        // Icon resources are turned into URI strings that the registration values carry.
        String iconHostapp = ExtensionUtils.getUriString(mContext, R.drawable.ic_launcher);
        String iconExtension = ExtensionUtils.getUriString(mContext,
                R.drawable.icon_extension);
        String iconExtension48 = ExtensionUtils.getUriString(mContext,
                R.drawable.icon_extension48);

        ContentValues values = new ContentValues();
        // The registration names NfPreferenceActivity as the configuration screen.
        values.put("configurationActivity",
                NfPreferenceActivity.class.getName());   //preference set
        values.put("configurationText",
                mContext.getString(R.string.configuration_text));
        values.put("name", mContext.getString(R.string.extension_name));
        values.put("extension_key", "net.syledex.android.smartwatch2.nfwatchfaces.key");
        values.put("iconLargeUri", iconHostapp);
        values.put("extensionIconUri", iconExtension);
        values.put("extension48PxIconUri", iconExtension48);
        // Reports the same notification API level as getRequiredNotificationApiVersion, which is
        // API_NOT_REQUIRED.
        values.put("notificationApiVersion",
                getRequiredNotificationApiVersion());
        values.put("packageName",
                mContext.getPackageName());
        return values;
    }

    @Override
    public boolean isDisplaySizeSupported(final int width, final int height) {
        // Both checks must pass; the result is logged, then the same checks run again for the
        // return value.
        if (NfControl.isWidthSupported(mContext, width) &&
        		NfControl.isHeightSupported(mContext, height)) {
            Log.d("NfwfExtension", "isDisplaySizeSupported : true");
        } else {
            Log.d("NfwfExtension", "isDisplaySizeSupported : false");
        }
        return (NfControl.isWidthSupported(mContext, width) &&
        		NfControl.isHeightSupported(mContext, height));
    }
}
