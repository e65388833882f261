/*
 * Plain stand-in for the watch's host app and the watch itself (neither is rebuilt here), for runs
 * under Robolectric. It sends the host's intents to the extension as broadcasts, plays Android's
 * part of creating the service that the extension's receiver starts, reads what the extension
 * sends back, keeps the watch's current 220x176 screen, answers START_REQUEST/STOP_REQUEST for the
 * extension's own package by stopping and starting its control, and opens the registration's
 * configuration activity. A list the extension shows is drawn as the host would: its background
 * image, then the visible 42 px rows, which the stand-in asks for as the list moves.
 */
package com.sonymobile.smartconnect.smartwatch2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.sonyericsson.extras.liveware.extension.util.HostIntents;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HostStandIn {
    public static final int WIDTH = 220;
    public static final int HEIGHT = 176;
    /** Height of a list row on the watch. */
    public static final int ROW = 42;

    private final Application app;
    private final int width;
    private final int height;
    private final Bitmap screen;
    private final Canvas screenCanvas;
    /** A part replaces the screen's pixels under it. */
    private final Paint replace = new Paint();
    private final List<Intent> received = new ArrayList<Intent>();
    private int seenBroadcasts = 0;
    private Service service;
    private int startId = 0;
    private Bundle registration;
    private boolean displayAccepted;
    /** Set while pump() runs: intents sent meanwhile are delivered by that same pump. */
    private boolean pumping;
    /** The list on the watch: its layout reference (0 while a bitmap is shown), size and top row. */
    private int listReference;
    private int listCount;
    private int listTop;
    private boolean listMoved;

    public HostStandIn(Application app) {
        this(app, WIDTH, HEIGHT);
    }

    /** A host whose watch display has another size. */
    public HostStandIn(Application app, int width, int height) {
        this.app = app;
        this.width = width;
        this.height = height;
        screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        screenCanvas = new Canvas(screen);
        screenCanvas.drawColor(Color.BLACK);
        replace.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // Only what the extension sends from now on is this host's.
        seenBroadcasts = shadowOf(app).getBroadcastIntents().size();
    }

    /** Asks the extension to register; returns what it registered with (null if nothing came). */
    public Bundle register() {
        Intent intent = new Intent(HostIntents.REGISTER_REQUEST);
        intent.putExtra(HostIntents.EXTRA_WIDTH, width);
        intent.putExtra(HostIntents.EXTRA_HEIGHT, height);
        send(intent);
        return registration;
    }

    /** The last registration the extension sent (also after it re-sent it by itself). */
    public Bundle registration() {
        pump();
        return registration;
    }

    /** True when the extension accepted this host's display (the last answer that told). */
    public boolean displayAccepted() {
        pump();
        return displayAccepted;
    }

    public void start() {
        send(new Intent(HostIntents.CONTROL_START));
        send(new Intent(HostIntents.CONTROL_RESUME));
    }

    public void pause() {
        send(new Intent(HostIntents.CONTROL_PAUSE));
    }

    public void stop() {
        send(new Intent(HostIntents.CONTROL_PAUSE));
        send(new Intent(HostIntents.CONTROL_STOP));
    }

    /** Action 0 press, 1 long press, 2 release. */
    public void touch(int action, int x, int y) {
        Intent intent = new Intent(HostIntents.CONTROL_TOUCH);
        intent.putExtra(HostIntents.EXTRA_ACTION, action);
        intent.putExtra(HostIntents.EXTRA_X, x);
        intent.putExtra(HostIntents.EXTRA_Y, y);
        intent.putExtra(HostIntents.EXTRA_TIME, System.currentTimeMillis());
        send(intent);
    }

    /** A press then a release at (x, y). */
    public void tap(int x, int y) {
        touch(0, x, y);
        touch(2, x, y);
    }

    /** A press, a long press and a release at (x, y). */
    public void longPress(int x, int y) {
        touch(0, x, y);
        touch(1, x, y);
        touch(2, x, y);
    }

    public void swipe(int direction) {
        Intent intent = new Intent(HostIntents.CONTROL_SWIPE);
        intent.putExtra(HostIntents.EXTRA_DIRECTION, direction);
        send(intent);
    }

    /** Key action 0 press, 1 release; key code 7 option, 8 back. */
    public void key(int action, int keyCode) {
        Intent intent = new Intent(HostIntents.CONTROL_KEY);
        intent.putExtra(HostIntents.EXTRA_ACTION, action);
        intent.putExtra(HostIntents.EXTRA_KEY_CODE, keyCode);
        intent.putExtra(HostIntents.EXTRA_TIME, System.currentTimeMillis());
        send(intent);
    }

    public void powerMode(boolean lowPower) {
        Intent intent = new Intent(HostIntents.CONTROL_POWER_MODE);
        intent.putExtra(HostIntents.EXTRA_LOW_POWER, lowPower);
        send(intent);
    }

    public void requestListItem(int layoutReference, int position) {
        Intent intent = new Intent(HostIntents.CONTROL_LIST_REQUEST_ITEM);
        intent.putExtra(HostIntents.EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(HostIntents.EXTRA_LIST_POSITION, position);
        send(intent);
    }

    /** A short click (type 0) on an item of the list the watch shows. */
    public void listItemClick(int position) {
        pump();
        listItemClick(listReference, position);
    }

    /** A short click (type 0) on a list item. */
    public void listItemClick(int layoutReference, int position) {
        Intent intent = new Intent(HostIntents.CONTROL_LIST_ITEM_CLICK);
        intent.putExtra(HostIntents.EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(HostIntents.EXTRA_LIST_POSITION, position);
        intent.putExtra(HostIntents.EXTRA_CLICK_TYPE, 0);
        send(intent);
    }

    /** Fires the next alarm the extension scheduled, as AlarmManager would; false if none is set. */
    public boolean alarmTick() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm == null || alarm.operation == null) {
            return false;
        }
        try {
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
        pump();
        return true;
    }

    /** Opens the activity the registration names as configurationActivity. */
    public Activity openConfiguration() throws ClassNotFoundException {
        Bundle reg = registration != null ? registration : register();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(reg.getString("configurationActivity"));
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The watch's current screen. */
    public Bitmap screen() {
        return screen;
    }

    /** Everything the extension sent to the host, oldest first. */
    public List<Intent> received() {
        pump();
        return received;
    }

    /** What the extension sent to the host with this action, oldest first. */
    public List<Intent> received(String action) {
        List<Intent> list = new ArrayList<Intent>();
        for (Intent intent : received()) {
            if (action.equals(intent.getAction())) {
                list.add(intent);
            }
        }
        return list;
    }

    /** Forgets what was received so far. */
    public void clearReceived() {
        pump();
        received.clear();
    }

    public void saveScreen(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** Sends one host intent to the extension and handles all that follows from it. */
    public void send(Intent intent) {
        intent.setPackage(app.getPackageName());
        intent.putExtra(HostIntents.EXTRA_HOST_PACKAGE, HostIntents.HOST_PACKAGE);
        app.sendBroadcast(intent);
        pump();
    }

    /**
     * Lets Android deliver what is pending: broadcasts reach their receivers, started services get
     * their intents, and the host reads and answers what the extension sent it. Intents that the
     * host sends while answering are delivered in order by the same loop.
     */
    public void pump() {
        if (pumping) {
            return;
        }
        pumping = true;
        try {
            boolean busy = true;
            while (busy) {
                busy = false;
                shadowOf(Looper.getMainLooper()).idle();
                Intent started;
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    deliverToService(started);
                    busy = true;
                }
                List<Intent> all = shadowOf(app).getBroadcastIntents();
                while (seenBroadcasts < all.size()) {
                    Intent intent = all.get(seenBroadcasts++);
                    if (HostIntents.HOST_PACKAGE.equals(intent.getPackage())) {
                        handleFromExtension(intent);
                        busy = true;
                    }
                }
                if (listMoved) {
                    listMoved = false;
                    requestVisibleRows();
                    busy = true;
                }
            }
        } finally {
            pumping = false;
        }
    }

    /** Asks for the rows the watch shows from the list's top row down. */
    private void requestVisibleRows() {
        for (int pos = listTop; pos < listCount && (pos - listTop) * ROW < HEIGHT; pos++) {
            requestListItem(listReference, pos);
        }
    }

    private void deliverToService(Intent intent) {
        try {
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                service = Robolectric.buildService(cls, intent).create().get();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        service.onStartCommand(intent, 0, ++startId);
    }

    /** Draws a list row: the image data of its first layout entry, at the row's place. */
    private void drawRow(Intent intent) {
        int row = intent.getIntExtra(HostIntents.EXTRA_LIST_POSITION, -1) - listTop;
        Parcelable[] layoutData = intent.getParcelableArrayExtra("layout_data");
        if (row < 0 || row * ROW >= HEIGHT || layoutData == null || layoutData.length == 0) {
            return;
        }
        byte[] data = ((Bundle) layoutData[0]).getByteArray(HostIntents.EXTRA_DATA);
        if (data != null) {
            Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
            screenCanvas.drawBitmap(image, null, new Rect(0, row * ROW, WIDTH, (row + 1) * ROW), replace);
        }
    }

    private void handleFromExtension(Intent intent) {
        received.add(intent);
        String action = intent.getAction();
        boolean own = app.getPackageName().equals(intent.getStringExtra(HostIntents.EXTRA_AEA_PACKAGE_NAME));
        if (HostIntents.REGISTRATION.equals(action)) {
            registration = intent.getExtras();
            if (intent.hasExtra(HostIntents.EXTRA_DISPLAY_SUPPORTED)) {
                displayAccepted = intent.getBooleanExtra(HostIntents.EXTRA_DISPLAY_SUPPORTED, false);
            }
        } else if (HostIntents.DISPLAY_DATA.equals(action)) {
            listReference = 0;
            byte[] data = intent.getByteArrayExtra(HostIntents.EXTRA_DATA);
            Bitmap part = BitmapFactory.decodeByteArray(data, 0, data.length);
            screenCanvas.drawBitmap(part, intent.getIntExtra(HostIntents.EXTRA_X, 0),
                    intent.getIntExtra(HostIntents.EXTRA_Y, 0), replace);
        } else if (HostIntents.PROCESS_LAYOUT.equals(action)) {
            screenCanvas.drawColor(Color.BLACK);
            listReference = 0;
        } else if (HostIntents.SEND_IMAGE.equals(action)) {
            Bitmap image = BitmapFactory.decodeResource(app.getResources(), intent.getIntExtra(HostIntents.EXTRA_DATA, 0));
            if (image != null) {
                screenCanvas.drawBitmap(image, null, new Rect(0, 0, WIDTH, HEIGHT), replace);
            }
        } else if (HostIntents.LIST_COUNT.equals(action)) {
            listReference = intent.getIntExtra(HostIntents.EXTRA_LAYOUT_REFERENCE, 0);
            listCount = intent.getIntExtra(HostIntents.EXTRA_DATA, 0);
            listTop = 0;
            listMoved = true;
        } else if (HostIntents.LIST_MOVE.equals(action)) {
            // The row moves to the top, as far as the list's end allows.
            int rows = HEIGHT / ROW;
            listTop = Math.max(0, Math.min(intent.getIntExtra(HostIntents.EXTRA_LIST_POSITION, 0), listCount - rows));
            listMoved = true;
        } else if (HostIntents.LIST_ITEM.equals(action) && listReference != 0) {
            drawRow(intent);
        } else if (HostIntents.STOP_REQUEST.equals(action) && own) {
            stop();
        } else if (HostIntents.START_REQUEST.equals(action) && own) {
            start();
        }
    }
}
