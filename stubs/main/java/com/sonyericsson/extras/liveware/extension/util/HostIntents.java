/*
 * Stand-in for the watch library's intent protocol (the real library is not served by any
 * registry). All intent names and extra keys that pass between the host app and this extension
 * are kept here, in one place; AndroidManifest.xml's NfExtensionReceiver filter lists the
 * host-to-extension ones.
 */
package com.sonyericsson.extras.liveware.extension.util;

public final class HostIntents {
    private HostIntents() {
    }

    /** The watch's host app on the phone. */
    public static final String HOST_PACKAGE = "com.sonymobile.smartconnect.smartwatch2";
    /** Permission that guards the broadcasts sent to the host. */
    public static final String HOST_PERMISSION = "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION";

    private static final String CONTROL = "com.sonyericsson.extras.aef.control.";

    // Host -> extension (through NfExtensionReceiver)
    public static final String REGISTER_REQUEST = "com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTER_REQUEST";
    public static final String CONTROL_START = CONTROL + "START";
    public static final String CONTROL_RESUME = CONTROL + "RESUME";
    public static final String CONTROL_PAUSE = CONTROL + "PAUSE";
    public static final String CONTROL_STOP = CONTROL + "STOP";
    public static final String CONTROL_TOUCH = CONTROL + "TOUCH_EVENT";
    public static final String CONTROL_SWIPE = CONTROL + "SWIPE_EVENT";
    public static final String CONTROL_KEY = CONTROL + "KEY_EVENT";
    public static final String CONTROL_LIST_REQUEST_ITEM = CONTROL + "LIST_REQUEST_ITEM";
    public static final String CONTROL_LIST_ITEM_CLICK = CONTROL + "LIST_ITEM_CLICK";
    public static final String CONTROL_POWER_MODE = CONTROL + "POWER_MODE_CHANGED";

    // Extension -> host
    public static final String REGISTRATION = "com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTRATION";
    public static final String START_REQUEST = CONTROL + "START_REQUEST";
    public static final String STOP_REQUEST = CONTROL + "STOP_REQUEST";
    public static final String DISPLAY_DATA = CONTROL + "DISPLAY_DATA";
    public static final String PROCESS_LAYOUT = CONTROL + "PROCESS_LAYOUT";
    public static final String SEND_IMAGE = CONTROL + "SEND_IMAGE";
    public static final String LIST_COUNT = CONTROL + "LIST_COUNT";
    public static final String LIST_MOVE = CONTROL + "LIST_MOVE";
    public static final String LIST_ITEM = CONTROL + "LIST_ITEM";
    public static final String START_VIBRATE = CONTROL + "START_VIBRATE";
    public static final String SET_SCREEN_STATE = CONTROL + "SET_SCREEN_STATE";

    // Extras
    public static final String EXTRA_AEA_PACKAGE_NAME = "aea_package_name";
    public static final String EXTRA_HOST_PACKAGE = "host_package_name";
    public static final String EXTRA_WIDTH = "display_width";
    public static final String EXTRA_HEIGHT = "display_height";
    public static final String EXTRA_DISPLAY_SUPPORTED = "display_supported";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_X = "x";
    public static final String EXTRA_Y = "y";
    public static final String EXTRA_TIME = "time_stamp";
    public static final String EXTRA_DIRECTION = "direction";
    public static final String EXTRA_KEY_CODE = "key_code";
    public static final String EXTRA_LAYOUT_REFERENCE = "layout_reference";
    public static final String EXTRA_LIST_POSITION = "list_item_position";
    public static final String EXTRA_CLICK_TYPE = "click_type";
    public static final String EXTRA_LOW_POWER = "low_power";
    public static final String EXTRA_DATA = "data";
}
