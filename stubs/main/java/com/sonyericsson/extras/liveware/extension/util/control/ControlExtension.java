/*
 * Stand-in for the watch library's ControlExtension: one control (screen) of the extension on the
 * watch. The host's events reach it through the on* methods; its senders broadcast what it shows
 * to the host app (HostIntents names each intent).
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.util.HostIntents;

import java.io.ByteArrayOutputStream;

/**
 * Every on* event hook has an empty body here, so a subclass gets only the behaviour it overrides.
 * Each sender builds one intent named from HostIntents and passes it to sendToHostApp, which adds
 * this app's package name, limits delivery to the host package given to the constructor, and
 * broadcasts it under the host permission. hasVibrator always returns true rather than asking the
 * watch.
 */
public abstract class ControlExtension {
    protected final Context mContext;
    protected final String mHostAppPackageName;

    public ControlExtension(final Context context, final String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onTouch(final ControlTouchEvent event) {
    }

    public void onSwipe(final int direction) {
    }

    public void onKey(final int action, final int keyCode, final long timeStamp) {
    }

    public void onRequestListItem(final int layoutReference, final int listItemPosition) {
    }

    public void onListItemClick(final ControlListItem listItem, final int clickType, final int itemLayoutReference) {
    }

    public void onListItemSelected(final ControlListItem listItem) {
    }

    /** The host's low-power mode changed. */
    public void onPowerModeChange(final boolean lowPower) {
    }

    /** Shows the whole bitmap on the watch. */
    protected void showBitmap(final Bitmap bitmap) {
        showBitmap(bitmap, 0, 0);
    }

    /** Shows the bitmap on the watch with its top left corner at (x, y). */
    protected void showBitmap(final Bitmap bitmap, final int x, final int y) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        final Intent intent = new Intent(HostIntents.DISPLAY_DATA);
        intent.putExtra(HostIntents.EXTRA_DATA, bos.toByteArray());
        intent.putExtra(HostIntents.EXTRA_X, x);
        intent.putExtra(HostIntents.EXTRA_Y, y);
        sendToHostApp(intent);
    }

    protected void showLayout(final int layoutId, final Bundle[] layoutData) {
        final Intent intent = new Intent(HostIntents.PROCESS_LAYOUT);
        intent.putExtra(HostIntents.EXTRA_DATA, layoutId);
        intent.putExtra("layout_data", layoutData);
        sendToHostApp(intent);
    }

    protected void sendImage(final int layoutReference, final int resourceId) {
        final Intent intent = new Intent(HostIntents.SEND_IMAGE);
        intent.putExtra(HostIntents.EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(HostIntents.EXTRA_DATA, resourceId);
        sendToHostApp(intent);
    }

    protected void sendListCount(final int layoutReference, final int count) {
        final Intent intent = new Intent(HostIntents.LIST_COUNT);
        intent.putExtra(HostIntents.EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(HostIntents.EXTRA_DATA, count);
        sendToHostApp(intent);
    }

    protected void sendListPosition(final int layoutReference, final int position) {
        final Intent intent = new Intent(HostIntents.LIST_MOVE);
        intent.putExtra(HostIntents.EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(HostIntents.EXTRA_LIST_POSITION, position);
        sendToHostApp(intent);
    }

    protected void sendListItem(final ControlListItem item) {
        final Intent intent = new Intent(HostIntents.LIST_ITEM);
        intent.putExtra(HostIntents.EXTRA_LAYOUT_REFERENCE, item.layoutReference);
        intent.putExtra("data_xml_layout", item.dataXmlLayout);
        intent.putExtra("list_item_id", item.listItemId);
        intent.putExtra(HostIntents.EXTRA_LIST_POSITION, item.listItemPosition);
        intent.putExtra("layout_data", item.layoutData);
        sendToHostApp(intent);
    }

    protected void startVibrator(final int onDuration, final int offDuration, final int repeats) {
        final Intent intent = new Intent(HostIntents.START_VIBRATE);
        intent.putExtra("on_duration", onDuration);
        intent.putExtra("off_duration", offDuration);
        intent.putExtra("repeats", repeats);
        sendToHostApp(intent);
    }

    protected void setScreenState(final int state) {
        final Intent intent = new Intent(HostIntents.SET_SCREEN_STATE);
        intent.putExtra(HostIntents.EXTRA_DATA, state);
        sendToHostApp(intent);
    }

    /** Asks the host to stop this extension's control. */
    protected void stopRequest() {
        sendToHostApp(new Intent(HostIntents.STOP_REQUEST));
    }

    /** The watch this stand-in serves has a vibrator. */
    protected boolean hasVibrator() {
        return true;
    }

    protected void sendToHostApp(final Intent intent) {
        intent.putExtra(HostIntents.EXTRA_AEA_PACKAGE_NAME, mContext.getPackageName());
        intent.setPackage(mHostAppPackageName);
        mContext.sendBroadcast(intent, HostIntents.HOST_PERMISSION);
    }
}
