package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.telephony.SignalStrength;

/**
 * Shared state of the whole extension: settings, the face engine and its drawing helpers, and the
 * phone's live data. Every class reads it through getInstance().
 */
public class commondata {

    private static commondata instance = new commondata();
    /** Guards drawing and the optimized bitmap. */
    public static final Object lock = new Object();

    public static commondata getInstance() {
        return instance;
    }

    public Context context;
    public boolean initialized = false;

    // ===== PART 1: face engine (settings, faces, drawing, lists) =====

    public int scwidth = 220;
    public int scheight = 176;

    public Bitmap bufbmp;
    public Canvas bufcanvas;
    public Bitmap prevbmp;
    public Bitmap optimizedbmp;
    public int optx = 999;
    public int opty = 0;
    public Bitmap bufbmp42px;
    public Paint bmpcopypaint;
    public Paint textpaint, textpaint_caviar, textpaint_exceed, textpaint_magic, textpaint_earwig,
            textpaint_graffiti, textpaint_degrassi;

    public Nfwf_Type1 nfwf_type1;
    public Nfwf_Type2 nfwf_type2;
    public Nfwf_Type3 nfwf_type3;
    public Nfwf_Type4 nfwf_type4;

    public final int typenum = 4;
    public license_control license;

    public int pref_facetype = 1;
    public int pref_facedesign = 0;
    public boolean pref_12hour, pref_vibration, pref_scron, pref_calendar, pref_optionwake, pref_fahrenheit;
    public boolean pref_lowpower = true;
    public int pref_interval_time = 60;
    public int pref_interval_weather = 30;
    public boolean[][] pref_timeconfig = new boolean[7][24];
    public boolean pref_debug_nosignal, pref_debug_nowifi, pref_debug_notether;
    public boolean pref_invertcolor;
    public boolean updateface = false;

    public int year, month, day, hour, hour12, minute, second;
    public String fmtstr = "";
    public String strbuf = "";

    public int totaldesigns;
    public int[] typepages;

    public void initall(Resources res) {
    }

    public void init_license(Context context) {
    }

    public void loadpref() {
        schedule_recover();
    }

    public void drawFace() {
    }

    public int getMousepos(int x, int y) {
        return 0;
    }

    public boolean onPress(int pos) {
        return false;
    }

    public boolean onLongpress(int pos) {
        return false;
    }

    public boolean onSwipe(int dir) {
        return false;
    }

    public boolean onKey(int key) {
        return false;
    }

    public void createOptimizedImage(boolean force) {
    }

    public void resetOptimize() {
    }

    public void gettimedata() {
    }

    public void formatstring(String format) {
    }

    public void str_month() {
    }

    public void str_weekday() {
    }

    public String numtostr(int num, boolean multiline) {
        return "";
    }

    public String daytostr(int day) {
        return "";
    }

    public String formatYMD(int year, int month, int day) {
        return "";
    }

    public void drawtext(Canvas canvas, String str, int x, int y, int size, int color, int align) {
    }

    public void drawtext(Canvas canvas, String str, int x, int y, int size, int color, int align, Paint paint) {
    }

    public void drawtext_fixed(Canvas canvas, String str, int x, int y, int w, int h, int color, int align) {
    }

    public void drawtext_fixed(Canvas canvas, String str, int x, int y, int w, int h, int color, int align, Paint paint) {
    }

    public void drawtext_fit(Canvas canvas, String str, int x, int y, int w, int h, int color, int align, Paint paint, int fx) {
    }

    public void drawtext_cl(Canvas canvas, String str, int x, int y, int size, int color, int align, Paint paint) {
    }

    public void drawtext_cc(Canvas canvas, String str, int x, int y, int size, int color, int align, Paint paint) {
    }

    public void drawtext_cl_fit(Canvas canvas, String str, int x, int y, int w, int h, int color, int align, Paint paint, int fx) {
    }

    public void drawtext_cc_fit(Canvas canvas, String str, int x, int y, int w, int h, int color, int align, Paint paint, int fx) {
    }

    public void drawtextonpath(Canvas canvas, String str, int hoffset, int voffset, int size, int color, int align, Path path, Paint paint) {
    }

    public void drawrotate(Canvas canvas, Bitmap bmp, int x, int y, int angle, int alpha) {
    }

    public void drawrotate(Canvas canvas, Bitmap bmp, int sx, int sy, int w, int h, int dx, int dy, int angle, int alpha) {
    }

    public void drawopaque(Canvas canvas, Rect rect, int alpha) {
    }

    public void drawFaceitem(int position) {
    }

    public void drawNeedleitem(int position, String name) {
    }

    public void selectFaceitem(int position) {
    }

    // ===== END OF PART 1 =====










    // ===== PART 2: phone state, requests, low-power time, recovery and weather =====

    public static final int SERVICE_INSERVICE = 0;
    public static final int SERVICE_OUTSERVICE = 1;
    public static final int SERVICE_EMERGENCY = 2;
    public static final int SERVICE_PWOFF = 3;

    public int battery_level = 0;
    public int ac_connected = 0;
    public int signal_state = SERVICE_OUTSERVICE;
    public int signal_level = 0;
    public int wifi_state = 0;
    public String wifi_ip = "";
    public String wifi_ssid;
    public int wifi_apstate = 0;
    public String wifi_apssid;

    public int update_interval = 1;
    public int screen_state = 0;
    public long screen_state_change = 0;
    public boolean screen_on = true;
    public boolean optionwake = false;
    public boolean keyprocessed = false;
    public Bitmap temp_scrbmp;

    public Handler alarm_handler;
    public Runnable alarm_runnable;

    public double loc_latitude = 0;
    public double loc_longitude = 0;
    public String weather_status = "Not updated";
    public long weather_lastupdate = 0;
    public boolean weather_updatesuccess = false;
    /** Set by NfControl before it starts a fetch thread; updateWeather clears it when done. */
    public volatile boolean weather_updating = false;
    public Bitmap bmp_weathericon;
    /** Filled by updateWeather for formatstring's %w_temp ("12°"), %w_fcast ("Clouds"), %w_loc. */
    public String weather_temp = "", weather_fcast = "", weather_loc = "";
    /** The service's icon code, e.g. "04d" or "10n"; empty until a fetch succeeds. */
    public String weather_icon = "";

    /** Preference holding the weather service's address (no key is sent with the request). */
    public static final String PREF_WEATHER_URL = "pref_weather_url";
    public static final String WEATHER_URL_DEFAULT = "https://api.openweathermap.org/data/2.5/weather";

    /** The icon set the face asked for last, reloaded when new weather arrives. */
    private int weather_iconset = 0;
    private android.os.PowerManager.WakeLock wakelock;

    public void setBattery(int level, int plugged) {
        battery_level = level;
        ac_connected = plugged;
    }

    /** Bars 0..4: GSM from the ASU value (99 is unknown), CDMA from dBm. */
    public int signaltolevel(SignalStrength signalStrength) {
        if (signalStrength.isGsm()) {
            int asu = signalStrength.getGsmSignalStrength();
            if (asu <= 2 || asu == 99) return 0;
            if (asu >= 12) return 4;
            if (asu >= 8) return 3;
            if (asu >= 5) return 2;
            return 1;
        }
        int dbm = signalStrength.getCdmaDbm();
        if (dbm >= -75) return 4;
        if (dbm >= -85) return 3;
        if (dbm >= -95) return 2;
        if (dbm >= -100) return 1;
        return 0;
    }

    /** ConnectivityManager's mobile data switch is not public API: it is called by reflection. */
    public boolean getMobileDataEnabled() {
        try {
            Object cm = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            java.lang.reflect.Method method = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(cm);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setMobileDataEnabled(boolean enabled) {
        try {
            Object cm = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            java.lang.reflect.Method method = cm.getClass().getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(cm, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** type is the PowerManager wake lock level (1 = partial); the lock ends after timeout ms. */
    public void open_wakelock(int type, long timeout) {
        if (wakelock == null) {
            android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakelock = pm.newWakeLock(type, "nfwatchfaces:control");
            // One holder: opening again only renews the timeout, one close releases it.
            wakelock.setReferenceCounted(false);
        }
        wakelock.acquire(timeout);
    }

    public void close_wakelock() {
        if (wakelock != null && wakelock.isHeld())
            wakelock.release();
    }

    public void SetAlarmHandler(Handler handler, Runnable runnable) {
        alarm_handler = handler;
        alarm_runnable = runnable;
    }

    public void toast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** Asks the host to start the extension of that package (as RecoverTask does). */
    public void startrequest(String packagename) {
        sendrequest(com.sonyericsson.extras.liveware.extension.util.HostIntents.START_REQUEST, packagename);
    }

    /** Asks the host to stop this extension. */
    public void stoprequest() {
        sendrequest(com.sonyericsson.extras.liveware.extension.util.HostIntents.STOP_REQUEST,
                context.getApplicationContext().getPackageName());
    }

    private void sendrequest(String action, String packagename) {
        android.content.Intent intent = new android.content.Intent(action);
        intent.putExtra(com.sonyericsson.extras.liveware.extension.util.HostIntents.EXTRA_AEA_PACKAGE_NAME, packagename);
        intent.setPackage(com.sonyericsson.extras.liveware.extension.util.HostIntents.HOST_PACKAGE);
        context.sendBroadcast(intent, com.sonyericsson.extras.liveware.extension.util.HostIntents.HOST_PERMISSION);
    }

    /** With the low-power limit switch on, true only in the checked cells of the time grid. */
    public boolean lowpower_enabled_time() {
        return lowpower_enabled_time(java.util.Calendar.getInstance());
    }

    /** The grid's rows run from Monday (0) to Sunday (6); its columns are the hours 0..23. */
    boolean lowpower_enabled_time(java.util.Calendar now) {
        if (!android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_lowpower_limit", false))
            return true;
        // Calendar counts SUNDAY=1 .. SATURDAY=7, so MONDAY (2) becomes row 0 and SUNDAY row 6.
        int row = (now.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
        return pref_timeconfig[row][now.get(java.util.Calendar.HOUR_OF_DAY)];
    }

    /** Schedules or cancels RecoverTask after the settings are read. */
    private void schedule_recover() {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.app.AlarmManager am = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and intent give the same PendingIntent, so cancel matches it.
        android.app.PendingIntent sender = android.app.PendingIntent.getBroadcast(context, 0,
                new android.content.Intent(context, RecoverTask.class), 0);
        if (prefs.getBoolean("pref_lowpower_autorun", false)) {
            long interval = Integer.parseInt(prefs.getString("pref_lowpower_autorun_time", "3")) * 60000L;
            am.setRepeating(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, sender);
        } else {
            am.cancel(sender);
        }
    }

    /**
     * Fetches the current weather at loc_latitude/loc_longitude (blocking: NfControl runs it on its
     * own thread). A failure keeps the last weather and only sets the status; either way the time
     * of the attempt is kept, from which NfControl times the next one. Before the first location
     * nothing is asked and no time is kept, so the first location fetches at once.
     */
    public void updateWeather() {
        if (loc_latitude == 0 && loc_longitude == 0) {
            weather_status = "No location";
            weather_updating = false;
            return;
        }
        String url = android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_WEATHER_URL, WEATHER_URL_DEFAULT)
                + "?lat=" + loc_latitude + "&lon=" + loc_longitude + "&units=" + (pref_fahrenheit ? "imperial" : "metric");
        try {
            java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            try {
                int code = con.getResponseCode();
                if (code != 200) {
                    weather_status = "Error: HTTP " + code;
                    weather_updatesuccess = false;
                } else {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(con.getInputStream(), "UTF-8"));
                    StringBuilder body = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null)
                        body.append(line);
                    in.close();
                    org.json.JSONObject json = new org.json.JSONObject(body.toString());
                    org.json.JSONObject now = json.getJSONArray("weather").getJSONObject(0);
                    String temp = Math.round(json.getJSONObject("main").getDouble("temp")) + "\u00b0";
                    String fcast = now.getString("main");
                    String icon = now.getString("icon");
                    String loc = json.getString("name");
                    // Drawing holds this lock, so a frame never mixes old and new weather.
                    synchronized (lock) {
                        weather_temp = temp;
                        weather_fcast = fcast;
                        weather_icon = icon;
                        weather_loc = loc;
                        loadweatherresource(weather_iconset);
                    }
                    weather_status = "OK";
                    weather_updatesuccess = true;
                }
            } finally {
                con.disconnect();
            }
        } catch (Exception e) {
            weather_status = "Error: " + e;
            weather_updatesuccess = false;
        }
        weather_lastupdate = System.currentTimeMillis();
        weather_updating = false;
    }

    /**
     * Loads the icon of weather_icon from set 0 (w..), 1 (w_w..) or 3 (b_w..) into bmp_weathericon;
     * a night icon the set lacks falls back to the day one, no weather or no icon gives null.
     */
    public void loadweatherresource(int set) {
        weather_iconset = set;
        String prefix = set == 0 ? "w" : set == 1 ? "w_w" : "b_w";
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        int id = 0;
        if (weather_icon.length() > 0) {
            id = res.getIdentifier(prefix + weather_icon, "drawable", pkg);
            if (id == 0 && weather_icon.endsWith("n"))
                id = res.getIdentifier(prefix + weather_icon.substring(0, weather_icon.length() - 1) + "d", "drawable", pkg);
        }
        if (id == 0) {
            bmp_weathericon = null;
            return;
        }
        android.graphics.BitmapFactory.Options option = new android.graphics.BitmapFactory.Options();
        // Decoded at its stored size: the faces place it by its pixel width and height.
        option.inScaled = false;
        bmp_weathericon = android.graphics.BitmapFactory.decodeResource(res, id, option);
    }

    // ===== END OF PART 2 =====
}
