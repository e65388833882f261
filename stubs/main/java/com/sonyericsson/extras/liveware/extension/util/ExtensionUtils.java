/*
 * Stand-in for the watch library's ExtensionUtils (the real library is not served by any
 * registry): only the member the app calls.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;

public class ExtensionUtils {
    private ExtensionUtils() {
    }

    /** The URI of a resource of this package, as the host reads icons: android.resource://pkg/id. */
    public static String getUriString(final Context context, final int resourceId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId;
    }
}
