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
    public boolean weather_updating = false;
    public Bitmap bmp_weathericon;

    public void setBattery(int level, int plugged) {
    }

    public int signaltolevel(SignalStrength signalStrength) {
        return 0;
    }

    public boolean getMobileDataEnabled() {
        return false;
    }

    public void setMobileDataEnabled(boolean enabled) {
    }

    public void open_wakelock(int type, long timeout) {
    }

    public void close_wakelock() {
    }

    public void SetAlarmHandler(Handler handler, Runnable runnable) {
        alarm_handler = handler;
        alarm_runnable = runnable;
    }

    public void toast(Context context, String text) {
    }

    public void startrequest(String packagename) {
    }

    public void stoprequest() {
    }

    public boolean lowpower_enabled_time() {
        return true;
    }

    /** Schedules or cancels RecoverTask after the settings are read. */
    private void schedule_recover() {
    }

    public void updateWeather() {
    }

    public void loadweatherresource(int set) {
    }

    // ===== END OF PART 2 =====
}
