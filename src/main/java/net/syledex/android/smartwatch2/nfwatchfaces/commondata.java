package net.syledex.android.smartwatch2.nfwatchfaces;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.SignalStrength;
import android.widget.Toast;

import com.sonyericsson.extras.liveware.extension.util.HostIntents;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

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

    // ===== Face engine: settings, faces, drawing, lists =====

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

    /** Weather values the %w_ tokens show; the weather update fills them. Temperature NaN until known. */
    public float weather_temp = Float.NaN;
    public String weather_fcast = "";
    public String weather_loc = "";

    private static final String[] monthnames = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};
    private static final String[] weekdaynames = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
            "Friday", "Saturday"};
    private static final String[] ones = {"zero", "one", "two", "three", "four", "five", "six", "seven",
            "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen",
            "seventeen", "eighteen", "nineteen"};
    private static final String[] tens = {"", "", "twenty", "thirty", "forty", "fifty"};
    private static final String[] ordinals = {"", "first", "second", "third", "fourth", "fifth", "sixth",
            "seventh", "eighth", "ninth", "tenth", "eleventh", "twelfth", "thirteenth", "fourteenth",
            "fifteenth", "sixteenth", "seventeenth", "eighteenth", "nineteenth"};

    /** Type*100+design the current face was set up for; -1 makes the next drawFace set it up again. */
    private int facecode = -1;
    /** Set by resetOptimize (and at start): the next frame is sent whole. */
    private boolean optreset = true;
    private int[] curpixels, prevpixels;
    private Canvas prevcanvas, canvas42px;
    private final Paint veilpaint = new Paint();
    private final Paint rotatepaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint scalepaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** Loads needle sprites for the needle list, apart from the face on show. */
    private Nfwf_Type4 needlesprites;

    public void initall(Resources res) {
        if (!initialized) {
            bufbmp = Bitmap.createBitmap(scwidth, scheight, Bitmap.Config.ARGB_8888);
            bufcanvas = new Canvas(bufbmp);
            prevbmp = Bitmap.createBitmap(scwidth, scheight, Bitmap.Config.ARGB_8888);
            prevcanvas = new Canvas(prevbmp);
            bufbmp42px = Bitmap.createBitmap(scwidth, 42, Bitmap.Config.ARGB_8888);
            canvas42px = new Canvas(bufbmp42px);
            curpixels = new int[scwidth * scheight];
            prevpixels = new int[scwidth * scheight];

            bmpcopypaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            textpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textpaint_caviar = fontpaint(res, "caviar");
            textpaint_exceed = fontpaint(res, "exceed");
            textpaint_magic = fontpaint(res, "magic");
            textpaint_earwig = fontpaint(res, "earwig");
            textpaint_graffiti = fontpaint(res, "graffiti");
            textpaint_degrassi = fontpaint(res, "degrassi");

            nfwf_type1 = new Nfwf_Type1();
            nfwf_type2 = new Nfwf_Type2();
            nfwf_type3 = new Nfwf_Type3();
            nfwf_type4 = new Nfwf_Type4();

            // List positions: type 1 designs first, then typepages[t-2] is where type t starts.
            int[] designs = {Nfwf_Type1.designnum, Nfwf_Type2.designnum, Nfwf_Type3.designnum, Nfwf_Type4.designnum};
            typepages = new int[typenum - 1];
            totaldesigns = designs[0];
            for (int t = 2; t <= typenum; t++) {
                typepages[t - 2] = totaldesigns;
                totaldesigns += designs[t - 1];
            }
            initialized = true;
        }
        loadpref();
        init_license(context);
    }

    private Paint fontpaint(Resources res, String name) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.createFromAsset(res.getAssets(), "fonts/" + name + ".ttf"));
        return paint;
    }

    public void init_license(Context context) {
        if (license == null)
            license = new license_control();
        license.init(context);
    }

    public void loadpref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        pref_facetype = prefs.getInt("pref_facetype", 1);
        pref_facedesign = prefs.getInt("pref_facedesign", 0);
        pref_12hour = prefs.getBoolean("pref_12hour", false);
        pref_vibration = prefs.getBoolean("pref_vibration", true);
        pref_scron = prefs.getBoolean("pref_scron", true);
        pref_calendar = prefs.getBoolean("pref_calendar", true);
        pref_optionwake = prefs.getBoolean("pref_optionwake", false);
        pref_fahrenheit = prefs.getBoolean("pref_fahrenheit", false);
        pref_lowpower = prefs.getBoolean("pref_lowpower", true);
        pref_interval_time = Integer.parseInt(prefs.getString("pref_interval_time", "60"));
        pref_interval_weather = Integer.parseInt(prefs.getString("pref_interval_weather", "30"));
        for (int i = 0; i < 7; i++)
            for (int j = 0; j < 24; j++)
                pref_timeconfig[i][j] = prefs.getBoolean("pref_timeconfig_" + i + "_" + j, true);
        pref_debug_nosignal = prefs.getBoolean("pref_debug_nosignal", false);
        pref_debug_nowifi = prefs.getBoolean("pref_debug_nowifi", false);
        pref_debug_notether = prefs.getBoolean("pref_debug_notether", false);

        // The next drawFace sets the current face up again: its init reads the face's own settings
        // (and pref_invertcolor) and the resources tied to them (needle, background).
        facecode = -1;
        schedule_recover();
    }

    /** Sets up the face of pref_facetype/pref_facedesign unless it already is, and draws it. */
    private void drawcurrentface() {
        if (facecode != pref_facetype * 100 + pref_facedesign) {
            if (pref_facetype == 1) nfwf_type1.init();
            else if (pref_facetype == 2) nfwf_type2.init();
            else if (pref_facetype == 3) nfwf_type3.init();
            else if (pref_facetype == 4) nfwf_type4.init();
            facecode = pref_facetype * 100 + pref_facedesign;
        }
        if (pref_facetype == 1) nfwf_type1.drawFace();
        else if (pref_facetype == 2) nfwf_type2.drawFace();
        else if (pref_facetype == 3) nfwf_type3.drawFace();
        else if (pref_facetype == 4) nfwf_type4.drawFace();
    }

    public void drawFace() {
        if (updateface) {
            updateface = false;
            loadpref();
        }
        drawcurrentface();
        if (pref_invertcolor) {
            bufbmp.getPixels(curpixels, 0, scwidth, 0, 0, scwidth, scheight);
            for (int i = 0; i < curpixels.length; i++)
                curpixels[i] ^= 0x00ffffff;
            bufbmp.setPixels(curpixels, 0, scwidth, 0, 0, scwidth, scheight);
        }
    }

    public int getMousepos(int x, int y) {
        if (pref_facetype == 1) return nfwf_type1.getMousepos(x, y);
        if (pref_facetype == 2) return nfwf_type2.getMousepos(x, y);
        if (pref_facetype == 3) return nfwf_type3.getMousepos(x, y);
        if (pref_facetype == 4) return nfwf_type4.getMousepos(x, y);
        return 0;
    }

    public boolean onPress(int pos) {
        if (pref_facetype == 1) return nfwf_type1.onPress(pos);
        if (pref_facetype == 2) return nfwf_type2.onPress(pos);
        if (pref_facetype == 3) return nfwf_type3.onPress(pos);
        if (pref_facetype == 4) return nfwf_type4.onPress(pos);
        return false;
    }

    public boolean onLongpress(int pos) {
        if (pref_facetype == 1) return nfwf_type1.onLongpress(pos);
        if (pref_facetype == 2) return nfwf_type2.onLongpress(pos);
        if (pref_facetype == 3) return nfwf_type3.onLongpress(pos);
        if (pref_facetype == 4) return nfwf_type4.onLongpress(pos);
        return false;
    }

    public boolean onSwipe(int dir) {
        if (pref_facetype == 1) return nfwf_type1.onSwipe(dir);
        if (pref_facetype == 2) return nfwf_type2.onSwipe(dir);
        if (pref_facetype == 3) return nfwf_type3.onSwipe(dir);
        if (pref_facetype == 4) return nfwf_type4.onSwipe(dir);
        return false;
    }

    public boolean onKey(int key) {
        if (pref_facetype == 1) return nfwf_type1.onKey(key);
        if (pref_facetype == 2) return nfwf_type2.onKey(key);
        if (pref_facetype == 3) return nfwf_type3.onKey(key);
        if (pref_facetype == 4) return nfwf_type4.onKey(key);
        return false;
    }

    /**
     * Compares the frame in bufbmp with the last one sent (prevbmp): optx 999 and the whole frame
     * when forced, first or after resetOptimize; -1 when nothing changed; else the bounding
     * rectangle of the changed pixels at (optx, opty). The frame then becomes the last one sent.
     */
    public void createOptimizedImage(boolean force) {
        bufbmp.getPixels(curpixels, 0, scwidth, 0, 0, scwidth, scheight);
        if (force || optreset) {
            optreset = false;
            optx = 999;
            opty = 0;
            optimizedbmp = bufbmp.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            prevbmp.getPixels(prevpixels, 0, scwidth, 0, 0, scwidth, scheight);
            int left = scwidth, top = scheight, right = -1, bottom = -1;
            for (int y = 0; y < scheight; y++) {
                for (int x = 0; x < scwidth; x++) {
                    if (curpixels[y * scwidth + x] != prevpixels[y * scwidth + x]) {
                        if (x < left) left = x;
                        if (x > right) right = x;
                        if (y < top) top = y;
                        bottom = y;
                    }
                }
            }
            if (right < 0) {
                optx = -1;
                return;
            }
            optx = left;
            opty = top;
            optimizedbmp = Bitmap.createBitmap(bufbmp, left, top, right - left + 1, bottom - top + 1);
        }
        prevbmp.setPixels(curpixels, 0, scwidth, 0, 0, scwidth, scheight);
    }

    public void resetOptimize() {
        optreset = true;
    }

    public void gettimedata() {
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        hour12 = (hour % 12 == 0) ? 12 : hour % 12;
        minute = cal.get(Calendar.MINUTE);
        second = cal.get(Calendar.SECOND);
    }

    /**
     * Fills fmtstr from format with the date of gettimedata and the live data: %M month, %3M
     * short month, %d day, %t day suffix, %W weekday, %td time of day, %batt battery, %mode screen
     * mode, %w_temp temperature, %w_fcast forecast, %w_loc place. A typed "\n" starts a new line.
     */
    public void formatstring(String format) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < format.length()) {
            if (format.startsWith("\\n", i)) {
                sb.append('\n');
                i += 2;
            } else if (format.startsWith("%w_temp", i)) {
                if (!Float.isNaN(weather_temp))
                    sb.append(Math.round(weather_temp));
                i += 7;
            } else if (format.startsWith("%w_fcast", i)) {
                sb.append(weather_fcast);
                i += 8;
            } else if (format.startsWith("%w_loc", i)) {
                sb.append(weather_loc);
                i += 6;
            } else if (format.startsWith("%batt", i)) {
                sb.append(battery_level).append('%');
                i += 5;
            } else if (format.startsWith("%mode", i)) {
                sb.append(screen_state == 0 ? "Active" : "Sleep");
                i += 5;
            } else if (format.startsWith("%3M", i)) {
                sb.append(monthnames[month].substring(0, 3));
                i += 3;
            } else if (format.startsWith("%td", i)) {
                sb.append(hour >= 5 && hour < 12 ? "Morning" : hour >= 12 && hour < 17 ? "Afternoon"
                        : hour >= 17 && hour < 21 ? "Evening" : "Night");
                i += 3;
            } else if (format.startsWith("%M", i)) {
                sb.append(monthnames[month]);
                i += 2;
            } else if (format.startsWith("%d", i)) {
                sb.append(day);
                i += 2;
            } else if (format.startsWith("%t", i)) {
                sb.append((day / 10 == 1 || day % 10 > 3 || day % 10 == 0) ? "th" : day % 10 == 1 ? "st" : day % 10 == 2 ? "nd" : "rd");
                i += 2;
            } else if (format.startsWith("%W", i)) {
                sb.append(weekdaynames[weekday()]);
                i += 2;
            } else {
                sb.append(format.charAt(i));
                i++;
            }
        }
        fmtstr = sb.toString();
    }

    /** Day of the week of year/month/day, 0 for Sunday. */
    private int weekday() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day);
        return cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    public void str_month() {
        strbuf = monthnames[month];
    }

    public void str_weekday() {
        strbuf = weekdaynames[weekday()];
    }

    /** 0 to 59 in words; a compound number on two lines when multiline ("twenty\nthree"). */
    public String numtostr(int num, boolean multiline) {
        if (num < 20)
            return ones[num];
        if (num % 10 == 0)
            return tens[num / 10];
        return tens[num / 10] + (multiline ? "\n" : " ") + ones[num % 10];
    }

    /** Day of the month as an ordinal in words ("twenty first"). */
    public String daytostr(int day) {
        if (day < 20)
            return ordinals[day];
        if (day % 10 == 0)
            return tens[day / 10].substring(0, tens[day / 10].length() - 1) + "ieth";
        return tens[day / 10] + " " + ordinals[day % 10];
    }

    public String formatYMD(int year, int month, int day) {
        return String.format("%1$04d/%2$02d/%3$02d", year, month, day);
    }

    /** Sets the paint for text: align 0 left, 1 right, 2 centre at x. */
    private void settextpaint(Paint paint, float size, int color, int align) {
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTextAlign(align == 1 ? Paint.Align.RIGHT : align == 2 ? Paint.Align.CENTER : Paint.Align.LEFT);
    }

    /** Text size at most h that makes str at most w wide. */
    private float fitsize(String str, int w, int h, Paint paint) {
        paint.setTextSize(h);
        float width = paint.measureText(str);
        return width > w ? h * w / width : h;
    }

    /**
     * Draws str with an effect under it, bits of fx: 1 a shadow, 2 a white outline, 4 a white
     * glow. 0 draws the plain text.
     */
    private void drawfx(Canvas canvas, String str, int x, int y, Paint paint, int fx) {
        int color = paint.getColor();
        int alpha = color & 0xff000000;
        if ((fx & 4) != 0) {
            paint.setColor(alpha | 0x00ffffff);
            paint.setMaskFilter(new BlurMaskFilter(paint.getTextSize() / 6 + 1, BlurMaskFilter.Blur.NORMAL));
            canvas.drawText(str, x, y, paint);
            paint.setMaskFilter(null);
        }
        if ((fx & 2) != 0) {
            paint.setColor(alpha | 0x00ffffff);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2, paint.getTextSize() / 12));
            canvas.drawText(str, x, y, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        if ((fx & 1) != 0) {
            paint.setColor((color >>> 25) << 24);
            canvas.drawText(str, x + 2, y + 2, paint);
        }
        paint.setColor(color);
        canvas.drawText(str, x, y, paint);
    }

    public void drawtext(Canvas canvas, String str, int x, int y, int size, int color, int align) {
        drawtext(canvas, str, x, y, size, color, align, textpaint);
    }

    /** Text with its baseline at y. */
    public void drawtext(Canvas canvas, String str, int x, int y, int size, int color, int align, Paint paint) {
        settextpaint(paint, size, color, align);
        canvas.drawText(str, x, y, paint);
    }

    public void drawtext_fixed(Canvas canvas, String str, int x, int y, int w, int h, int color, int align) {
        drawtext_fixed(canvas, str, x, y, w, h, color, align, textpaint);
    }

    /** Each character h high, centred in its own w wide cell (narrowed when wider); baseline y. */
    public void drawtext_fixed(Canvas canvas, String str, int x, int y, int w, int h, int color, int align, Paint paint) {
        settextpaint(paint, h, color, 2);
        int n = str.length();
        int left = align == 1 ? x - w * n : align == 2 ? x - w * n / 2 : x;
        for (int i = 0; i < n; i++) {
            String c = str.substring(i, i + 1);
            float width = paint.measureText(c);
            paint.setTextScaleX(width > w ? w / width : 1f);
            canvas.drawText(c, left + w * i + w / 2f, y, paint);
            paint.setTextScaleX(1f);
        }
    }

    /** Text h high, made smaller when it is wider than w; fx as in drawfx. */
    public void drawtext_fit(Canvas canvas, String str, int x, int y, int w, int h, int color, int align, Paint paint, int fx) {
        settextpaint(paint, fitsize(str, w, h, paint), color, align);
        drawfx(canvas, str, x, y, paint, fx);
    }

    /** Text turned 90 degrees clockwise about (x, y): it runs down, its glyphs right of x. */
    public void drawtext_cl(Canvas canvas, String str, int x, int y, int size, int color, int align, Paint paint) {
        canvas.save();
        canvas.rotate(90, x, y);
        drawtext(canvas, str, x, y, size, color, align, paint);
        canvas.restore();
    }

    /** Text turned 90 degrees counter-clockwise about (x, y): it runs up, its glyphs left of x. */
    public void drawtext_cc(Canvas canvas, String str, int x, int y, int size, int color, int align, Paint paint) {
        canvas.save();
        canvas.rotate(-90, x, y);
        drawtext(canvas, str, x, y, size, color, align, paint);
        canvas.restore();
    }

    public void drawtext_cl_fit(Canvas canvas, String str, int x, int y, int w, int h, int color, int align, Paint paint, int fx) {
        canvas.save();
        canvas.rotate(90, x, y);
        drawtext_fit(canvas, str, x, y, w, h, color, align, paint, fx);
        canvas.restore();
    }

    public void drawtext_cc_fit(Canvas canvas, String str, int x, int y, int w, int h, int color, int align, Paint paint, int fx) {
        canvas.save();
        canvas.rotate(-90, x, y);
        drawtext_fit(canvas, str, x, y, w, h, color, align, paint, fx);
        canvas.restore();
    }

    /** Text along path; align 2 centres it on the middle of the path. */
    public void drawtextonpath(Canvas canvas, String str, int hoffset, int voffset, int size, int color, int align, Path path, Paint paint) {
        settextpaint(paint, size, color, align);
        canvas.drawTextOnPath(str, path, hoffset, voffset, paint);
    }

    public void drawrotate(Canvas canvas, Bitmap bmp, int x, int y, int angle, int alpha) {
        drawrotate(canvas, bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), x, y, angle, alpha);
    }

    /** The w x h part of bmp at (sx, sy) drawn at (dx, dy), turned clockwise about its centre. */
    public void drawrotate(Canvas canvas, Bitmap bmp, int sx, int sy, int w, int h, int dx, int dy, int angle, int alpha) {
        rotatepaint.setAlpha(alpha);
        canvas.save();
        canvas.rotate(angle, dx + w / 2f, dy + h / 2f);
        canvas.drawBitmap(bmp, new Rect(sx, sy, sx + w, sy + h), new Rect(dx, dy, dx + w, dy + h), rotatepaint);
        canvas.restore();
    }

    /** A white veil of this alpha over rect. */
    public void drawopaque(Canvas canvas, Rect rect, int alpha) {
        veilpaint.setColor((alpha << 24) | 0x00ffffff);
        canvas.drawRect(rect, veilpaint);
    }

    /** Face type of a face list position. */
    private int positiontype(int position) {
        int type = 1;
        for (int t = 2; t <= typenum; t++)
            if (position >= typepages[t - 2]) type = t;
        return type;
    }

    private int positiondesign(int position) {
        int type = positiontype(position);
        return type == 1 ? position : position - typepages[type - 2];
    }

    /** A 42px list item: bufbmp shrunk to 52x42 at the left, the name right of it (under line1 if any). */
    private void drawitem(String line1, String name) {
        canvas42px.drawColor(0xffffffff);
        canvas42px.drawBitmap(bufbmp, new Rect(0, 0, scwidth, scheight), new Rect(0, 0, 52, 42), scalepaint);
        if (line1 == null) {
            drawtext_fit(canvas42px, name, 58, 28, 158, 18, 0xff000000, 0, textpaint, 0);
        } else {
            drawtext_fit(canvas42px, line1, 58, 17, 158, 15, 0xff000000, 0, textpaint, 0);
            drawtext_fit(canvas42px, name, 58, 37, 158, 18, 0xff000000, 0, textpaint, 0);
        }
    }

    /** Draws the design at this face list position and its name into bufbmp42px. */
    public void drawFaceitem(int position) {
        int savetype = pref_facetype, savedesign = pref_facedesign;
        boolean saveinvert = pref_invertcolor;
        pref_facetype = positiontype(position);
        pref_facedesign = positiondesign(position);
        drawcurrentface();
        String desc = pref_facetype == 1 ? Nfwf_Type1.designdesc[pref_facedesign]
                : pref_facetype == 2 ? Nfwf_Type2.designdesc[pref_facedesign]
                : pref_facetype == 3 ? Nfwf_Type3.designdesc[pref_facedesign]
                : Nfwf_Type4.designdesc[pref_facedesign];
        drawitem("Type " + pref_facetype + " - " + (pref_facedesign + 1), desc);
        pref_facetype = savetype;
        pref_facedesign = savedesign;
        pref_invertcolor = saveinvert;
        // The face on show was set up for another design: set it up again before it is drawn.
        facecode = -1;
    }

    /** Draws needle style position (as Nfwf_Type4.reinit loads it) at 10:08:35 and its name. */
    public void drawNeedleitem(int position, String name) {
        if (needlesprites == null) {
            needlesprites = new Nfwf_Type4();
            needlesprites.cdata = this;
        }
        needlesprites.pref_needletype = position;
        needlesprites.reinit();
        Bitmap needle = needlesprites.bmpneedle;
        int w = needle.getWidth() / 3, h = needle.getHeight();
        bufcanvas.drawColor(0xffffffff);
        drawrotate(bufcanvas, needle, 0, 0, w, h, scwidth / 2 - w / 2, 0, 10 * 30 + 8 / 2, 255);
        drawrotate(bufcanvas, needle, w, 0, w, h, scwidth / 2 - w / 2, 0, 8 * 6, 255);
        drawrotate(bufcanvas, needle, w * 2, 0, w, h, scwidth / 2 - w / 2, 0, 35 * 6, 255);
        drawitem(null, name);
    }

    /** Stores the type and design at this face list position as the face to show. */
    public void selectFaceitem(int position) {
        pref_facetype = positiontype(position);
        pref_facedesign = positiondesign(position);
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("pref_facetype", pref_facetype);
        editor.putInt("pref_facedesign", pref_facedesign);
        editor.commit();
    }

    // ===== Phone state, requests, low-power time, recovery and weather =====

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
    /** The service's icon code, e.g. "04d" or "10n"; empty until a fetch succeeds. */
    public String weather_icon = "";

    /** Preference holding the weather service's address (no key is sent with the request). */
    public static final String PREF_WEATHER_URL = "pref_weather_url";
    public static final String WEATHER_URL_DEFAULT = "https://api.openweathermap.org/data/2.5/weather";

    /** The icon set the face asked for last, reloaded when new weather arrives. */
    private int weather_iconset = 0;
    private PowerManager.WakeLock wakelock;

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
            Method method = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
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
            Method method = cm.getClass().getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(cm, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** type is the PowerManager wake lock level (1 = partial); the lock ends after timeout ms. */
    public void open_wakelock(int type, long timeout) {
        if (wakelock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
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
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Asks the host to start the extension of that package (as RecoverTask does). */
    public void startrequest(String packagename) {
        sendrequest(HostIntents.START_REQUEST, packagename);
    }

    /** Asks the host to stop this extension. */
    public void stoprequest() {
        sendrequest(HostIntents.STOP_REQUEST,
                context.getApplicationContext().getPackageName());
    }

    private void sendrequest(String action, String packagename) {
        Intent intent = new Intent(action);
        intent.putExtra(HostIntents.EXTRA_AEA_PACKAGE_NAME, packagename);
        intent.setPackage(HostIntents.HOST_PACKAGE);
        context.sendBroadcast(intent, HostIntents.HOST_PERMISSION);
    }

    /** With the low-power limit switch on, true only in the checked cells of the time grid. */
    public boolean lowpower_enabled_time() {
        return lowpower_enabled_time(Calendar.getInstance());
    }

    /** The grid's rows run from Monday (0) to Sunday (6); its columns are the hours 0..23. */
    boolean lowpower_enabled_time(Calendar now) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_lowpower_limit", false))
            return true;
        // Calendar counts SUNDAY=1 .. SATURDAY=7, so MONDAY (2) becomes row 0 and SUNDAY row 6.
        int row = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return pref_timeconfig[row][now.get(Calendar.HOUR_OF_DAY)];
    }

    /** Schedules or cancels RecoverTask after the settings are read. */
    private void schedule_recover() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same request code and intent give the same PendingIntent, so cancel matches it.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                new Intent(context, RecoverTask.class), 0);
        if (prefs.getBoolean("pref_lowpower_autorun", false)) {
            long interval = Integer.parseInt(prefs.getString("pref_lowpower_autorun_time", "3")) * 60000L;
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, sender);
        } else {
            am.cancel(sender);
        }
    }

    /**
     * Fetches the current weather at loc_latitude/loc_longitude (blocking: NfControl runs it on its
     * own thread) into weather_temp (in Fahrenheit when pref_fahrenheit, else Celsius),
     * weather_fcast, weather_loc and the icon. A failure keeps the last weather and only sets the
     * status; either way the time of the attempt is kept, from which NfControl times the next one.
     * Before the first location nothing is asked and no time is kept, so the first location
     * fetches at once.
     */
    public void updateWeather() {
        if (loc_latitude == 0 && loc_longitude == 0) {
            weather_status = "No location";
            weather_updating = false;
            return;
        }
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_WEATHER_URL, WEATHER_URL_DEFAULT)
                + "?lat=" + loc_latitude + "&lon=" + loc_longitude + "&units=" + (pref_fahrenheit ? "imperial" : "metric");
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            try {
                int code = con.getResponseCode();
                if (code != 200) {
                    weather_status = "Error: HTTP " + code;
                    weather_updatesuccess = false;
                } else {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                    StringBuilder body = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null)
                        body.append(line);
                    in.close();
                    JSONObject json = new JSONObject(body.toString());
                    JSONObject now = json.getJSONArray("weather").getJSONObject(0);
                    float temp = (float) json.getJSONObject("main").getDouble("temp");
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
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Decoded at its stored size: the faces place it by its pixel width and height.
        option.inScaled = false;
        bmp_weathericon = BitmapFactory.decodeResource(res, id, option);
    }
}
