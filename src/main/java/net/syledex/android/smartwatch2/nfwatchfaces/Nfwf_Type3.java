/*
 * Draws one of three watch face designs into the shared canvas of the commondata singleton. The
 * design is picked by cdata.pref_facedesign: 0 is the urban digital face, and 1 and 2 are the
 * graffiti walls. init must run before drawFace. It fetches the singleton, loads weather resources
 * and preferences, builds paints and decodes the background. It sets initialized only when
 * decoding and buffer allocation succeed. drawFace refreshes the time data, then lays out the
 * background, weather icon and text through the singleton's helpers and ends with a license
 * overlay. getMousepos turns a touch into a position code that onPress acts on.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;

public class Nfwf_Type3 {
    commondata cdata;

    public static final int designnum=3;
    /**
     * Display names indexed by the design value; the last entry is an empty string.
     */
    public static final String[] designdesc={"Urban design digital","Graffiti wall","Graffity wall 2",""};




    public boolean initialized = false;
    public Bitmap bkgbmp;
    public Paint cpaint,arcpaint;


    public Bitmap bufbmp;
    public Canvas bufcanvas;

    //preferences
    public boolean pref_invertcolor;
	public String pref_design3_textup;
	public String pref_design3_textdown;


    //Mouse position
    int POS_CAL = 1;


    //Constructor
    public Nfwf_Type3() {
        initialized = false;
    }


    public void init() {
        cdata = commondata.getInstance();
        // Weather icons must be loaded before drawFace reads cdata.bmp_weathericon.
        cdata.loadweatherresource(3);
        loadpref(cdata.context);

        cpaint = new Paint();
        cpaint.setStyle(Paint.Style.STROKE);
        cpaint.setAntiAlias(true);

        arcpaint = new Paint();
        arcpaint.setAntiAlias(true);
        arcpaint.setStyle(Paint.Style.STROKE);
        arcpaint.setStrokeWidth(2.0f);


        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
			// Turning off density scaling keeps the decoded background at its pixel size, which
			// the source rectangles in drawFace (scwidth by scheight) rely on.
			option.inScaled=false;
            // The background is chosen from the design value at init time. Any value other than 0
            // gets the graffiti image, which designs 1 and 2 share, so a design change needs init
            // to run again.
            if(cdata.pref_facedesign==0)
			    bkgbmp = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.bkg_urban, option);
            else
			    bkgbmp = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.bkg_graffiti, option);

			// 220x176
            bufbmp = Bitmap.createBitmap(220, 176, Bitmap.Config.ARGB_8888);
            bufcanvas = new Canvas(bufbmp);
        } catch (OutOfMemoryError e) {
            // On allocation failure, init returns early and initialized stays false, so callers
            // can tell that the bitmaps are not ready.
            return;
        }

        initialized = true;
    }

    public void deinit() {
        // Only clears the flag; the bitmaps and paints stay referenced.
        initialized=false;
    }


	public void loadpref(Context context) {
        // loadpref can be called before init, so it fetches the singleton itself when needed.
        if(cdata==null)
            cdata=commondata.getInstance();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


		pref_invertcolor=sharedPreferences.getBoolean("pref_type3_invert_color",false);

		pref_design3_textup=sharedPreferences.getString("pref_type3_design3_textup",context.getString(R.string.pref_type3_design3_textup_default));
		// getString falls back to the default only when the key is missing. A stored empty string
		// is replaced by the resource default and written back with a synchronous commit, so the
		// graffiti wall 2 face never draws blank text.
		if(pref_design3_textup.length()==0) {
			pref_design3_textup=context.getString(R.string.pref_type3_design3_textup_default);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("pref_type3_design3_textup",pref_design3_textup);
			editor.commit();
		}


		pref_design3_textdown=sharedPreferences.getString("pref_type3_design3_textdown",context.getString(R.string.pref_type3_design3_textdown_default));
		// Same empty-string repair as for the upper text, applied to the lower line.
		if(pref_design3_textdown.length()==0) {
			pref_design3_textdown=context.getString(R.string.pref_type3_design3_textdown_default);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("pref_type3_design3_textdown",pref_design3_textdown);
			editor.commit();
		}

        //Update to common variable
        cdata.pref_invertcolor=pref_invertcolor;
    }

	public void drawFace() {

        String strbuf;
		Path p=new Path();

		// All drawing goes to cdata.bufcanvas, the singleton's buffer, which is wiped to white
		// each frame.
		cdata.bufcanvas.drawColor(Color.WHITE);
		// Must come before any read of cdata.hour, minute, second or year below, because it
		// refreshes them.
		cdata.gettimedata();

        if(cdata.pref_facedesign==0) {
            //cdata.pref_design==0 Urban design digital
            cdata.bufcanvas.drawBitmap(bkgbmp, new Rect(0, 0, cdata.scwidth, cdata.scheight), new Rect(0, 0, cdata.scwidth, cdata.scheight), null);

            // The weather icon sits in the bottom-right corner: a 64x64 icon maps to
            // (156,112)-(220,176).
            if (cdata.bmp_weathericon != null) {
                int wid = cdata.bmp_weathericon.getWidth();
                int hei = cdata.bmp_weathericon.getHeight();
                // setAlpha changes the shared paint, so the 100/255 transparency also carries into
                // later uses of bmpcopypaint.
                cdata.bmpcopypaint.setAlpha(100);
                cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon, new Rect(0, 0, wid, hei), new Rect(220 - wid, 176 - hei, 220, 176), cdata.bmpcopypaint);
            }



            // formatstring writes its result into cdata.fmtstr, so each call must come directly
            // before the draw that reads it.
            cdata.formatstring("%M %d%t");
            cdata.drawtext_cl_fit(cdata.bufcanvas, cdata.fmtstr, 3, 3, 147, 45, 0xb0000000, 0, cdata.textpaint, 0);

            cdata.drawtext_fit(cdata.bufcanvas, "Phone Batt Left", 40, 31, 149, 32, 0xc0274a78, 0, cdata.textpaint, 0);

            cdata.formatstring("%batt");
            cdata.drawtext_fit(cdata.bufcanvas, cdata.fmtstr, 175, 38, 28, 40, 0xc0274a78, 2, cdata.textpaint, 0);

            // Zero-padded two digits: hour 7 becomes "07".
            if (cdata.pref_12hour)
                strbuf=String.format("%1$02d", cdata.hour12);
            else
                strbuf=String.format("%1$02d", cdata.hour);
            cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 51, 100, 22, 80, 0xc0000000, 0, cdata.textpaint);
            strbuf=String.format("%1$02d", cdata.minute);
            cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 95, 150, 22, 80, 0xc0000000, 0, cdata.textpaint);


            cdata.drawtext_cl(cdata.bufcanvas, "HOUR", 87, 83, 26, 0xc0594255, 1, cdata.textpaint);
            cdata.drawtext_cc(cdata.bufcanvas, "MIN", 81, 103, 26, 0xc0594255, 1, cdata.textpaint);

            cdata.formatstring("%w_temp");
            cdata.drawtext_fit(cdata.bufcanvas, cdata.fmtstr, 184, 122, 70, 70, 0xc0000000, 2, cdata.textpaint, 0);
            if (cdata.pref_fahrenheit)
                cdata.drawtext(cdata.bufcanvas, "F", 206, 122, 43, 0xc0000000, 2, cdata.textpaint);
            else
                cdata.drawtext(cdata.bufcanvas, "C", 206, 122, 43, 0xc0000000, 2, cdata.textpaint);


            cdata.formatstring("%w_loc");
            cdata.drawtext_cc_fit(cdata.bufcanvas, cdata.fmtstr, 149, 108, 83, 24, 0xc02c4f54, 2, cdata.textpaint,0);

            cdata.formatstring("%w_fcast");
            cdata.drawtext_fit(cdata.bufcanvas, cdata.fmtstr, 184, 150, 66, 32, 0x90000000, 2, cdata.textpaint,0);


            //Year
            strbuf=String.format("%1$04d", cdata.year);
            cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 116, 65, 10, 35,  0xc0000000, 0, cdata.textpaint);

            //Week
            cdata.formatstring("%W");
            cdata.drawtext_fit(cdata.bufcanvas, cdata.fmtstr, 152, 61, 38, 26, 0xc0394265, 0, cdata.textpaint,0);

            //Charge state
            if (cdata.ac_connected != 0)
                cdata.drawtext_cc_fit(cdata.bufcanvas, "Charging", 216, 3, 60, 28, 0xc0595655, 1, cdata.textpaint,0);
            else
                cdata.drawtext_cc_fit(cdata.bufcanvas, "Discharge", 216, 3, 60, 28, 0xc0595655, 1, cdata.textpaint,0);

            if (cdata.pref_12hour) {
                // AM/PM is decided from the 24-hour value. Hour 11 gives AM and hour 12 gives PM,
                // even though hour12 is what is shown.
                if (cdata.hour < 12)
                    cdata.drawtext(cdata.bufcanvas, "AM", 40, 123, 22, 0xc0595655, 0, cdata.textpaint);
                else
                    cdata.drawtext(cdata.bufcanvas, "PM", 40, 123, 22, 0xc0595655, 0, cdata.textpaint);
            } else
                cdata.drawtext_cc(cdata.bufcanvas, "Time Is", 59, 136, 20, 0xc0595655, 0, cdata.textpaint);



            // Builds a curved baseline for the seconds text. It runs from (3,155) right to
            // (45,155), then a quarter arc of radius 15 centred at (45,140) from its bottom point
            // up to (60,140), then straight up to (60,130).
            p.reset();
            p.moveTo(3, 155);
            p.lineTo(45, 155);
            p.arcTo(new RectF(30, 125, 60, 155), 90, -90);
            p.lineTo(60, 130);
            // Only screen_state 0 shows ticking seconds; any other state shows the %td text on the
            // same path.
            if (cdata.screen_state == 0) {
                strbuf=String.format("Second:%1$02d", cdata.second);
                cdata.drawtextonpath(cdata.bufcanvas, strbuf, 0, 20, 28, 0xc0274858, 0, p, cdata.textpaint);
            } else {
                cdata.formatstring("%td");
                cdata.drawtextonpath(cdata.bufcanvas, cdata.fmtstr, 0, 20, 28, 0xc0274858, 0, p, cdata.textpaint);
            }

            cdata.formatstring("Current Mode %mode");
            cdata.drawtext(cdata.bufcanvas, cdata.fmtstr, 216, 173, 24, 0xc0595655, 1, cdata.textpaint);
        }

        //cdata.pref_design==1 Graffiti wall
        else if(cdata.pref_facedesign==1) {
            cdata.bufcanvas.drawBitmap(bkgbmp, new Rect(0, 0, cdata.scwidth, cdata.scheight), new Rect(0, 0, cdata.scwidth, cdata.scheight), null);

            if (cdata.bmp_weathericon != null) {
                int wid = cdata.bmp_weathericon.getWidth();
                int hei = cdata.bmp_weathericon.getHeight();
                cdata.bmpcopypaint.setAlpha(100);
                // Unlike the urban face, graffiti designs put the weather icon in the bottom-left
                // corner.
                cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon, new Rect(0, 0, wid, hei), new Rect(0, 176 - hei, wid, 176), cdata.bmpcopypaint);
            }

            cdata.str_month();
            cdata.formatstring("%3M.%d%t");
            cdata.drawtext_fit(cdata.bufcanvas, cdata.fmtstr, 3, 27, 210, 32, 0xc0000000, 0, cdata.textpaint_graffiti,1);


            cdata.formatstring("%w_fcast");
            cdata.drawtext_fit(cdata.bufcanvas, cdata.fmtstr, 110, 80, 210, 70, 0xc0000000, 2, cdata.textpaint_degrassi,2);


            cdata.drawtext_fit(cdata.bufcanvas, "Weather", 110, 60, 210, 22, 0xe0000000, 2, cdata.textpaint_exceed,6);

            cdata.formatstring("%w_loc");
            cdata.drawtext_fit(cdata.bufcanvas, cdata.fmtstr, 215, 100, 210, 24, 0xc0000000, 1, cdata.textpaint_degrassi, 2);

            cdata.formatstring("%w_temp");
            cdata.drawtext_fit(cdata.bufcanvas, cdata.fmtstr, 3, 166, 80, 85, 0xc0000000, 0, cdata.textpaint_degrassi,2);

            cdata.drawtext_fit(cdata.bufcanvas, "Temp", 40, 142, 70, 20, 0xe0000000, 2, cdata.textpaint_exceed,6);


            // Hour and minute are joined without a separator, so 9:05 gives "0905".
            if (cdata.pref_12hour)
                strbuf=String.format("%1$02d%2$02d", cdata.hour12,cdata.minute);
            else
                strbuf=String.format("%1$02d%2$02d", cdata.hour,cdata.minute);
            // This overwrites only cdata.fmtstr, so the time string held in strbuf survives for
            // the draw two lines down.
            cdata.formatstring("%td");
            cdata.drawtext_fit(cdata.bufcanvas, cdata.fmtstr, 83, 118, 135, 22, 0xc0000000, 0, cdata.textpaint_graffiti,1);
            cdata.drawtext_fit(cdata.bufcanvas, strbuf, 90, 166, 118, 70, 0xc0000000, 0, cdata.textpaint_degrassi, 2);

            if (cdata.screen_state == 0) {
                strbuf=String.format("%1$02d", cdata.second);
                cdata.drawtext_fit(cdata.bufcanvas, strbuf, 219, 174, 60, 22, 0xf0000000, 1, cdata.textpaint_graffiti,6);
            }

        }

        //cdata.pref_design==2 Graffity wall 2
        else if(cdata.pref_facedesign==2) {
            cdata.bufcanvas.drawBitmap(bkgbmp, new Rect(0, 0, cdata.scwidth, cdata.scheight), new Rect(0, 0, cdata.scwidth, cdata.scheight), null);

            if (cdata.bmp_weathericon != null) {
                int wid = cdata.bmp_weathericon.getWidth();
                int hei = cdata.bmp_weathericon.getHeight();
                cdata.bmpcopypaint.setAlpha(100);
                cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon, new Rect(0, 0, wid, hei), new Rect(0, 176 - hei, wid, 176), cdata.bmpcopypaint);
            }



            cdata.str_month();
            cdata.formatstring("%M %d%t");
            cdata.drawtext_fit(cdata.bufcanvas, cdata.fmtstr, 3, 27, 210, 32, 0xc0000000, 0, cdata.textpaint_degrassi,2);


            //Upper text, one line per row
            cdata.formatstring(pref_design3_textup);
            // Each newline-separated line of the upper text goes 20 px lower than the last. The
            // first starts at x 5 and is 210 wide; later lines start at x 30 and are 185 wide. For
            // example, "A\nB\nC" lands at y 47, 67 and 87.
            int ypos=0;
            for(String st: cdata.fmtstr.split("\n")) {
                if(ypos==0)
                    cdata.drawtext_fit(cdata.bufcanvas, st, 5, ypos+47, 210, 20, 0xc0000000, 0, cdata.textpaint_graffiti,2);
                else
                    cdata.drawtext_fit(cdata.bufcanvas, st, 30, ypos+47, 185, 20, 0xc0000000, 0, cdata.textpaint_graffiti, 2);
                ypos+=20;
            }
            cdata.formatstring(pref_design3_textdown);
            cdata.drawtext_fit(cdata.bufcanvas, cdata.fmtstr, 217, 172, 210, 22, 0xc0000000, 1, cdata.textpaint_graffiti, 1);


            if (cdata.pref_12hour)
                strbuf=String.format("%1$02d%2$02d", cdata.hour12,cdata.minute);
            else
                strbuf=String.format("%1$02d%2$02d", cdata.hour,cdata.minute);

            // The HHMM string is drawn large, right-aligned near x 210.
            cdata.drawtext_fit(cdata.bufcanvas, strbuf, 210, 146, 200, 80, 0xc0000000, 1, cdata.textpaint_graffiti, 2);

            // Seconds appear only in screen_state 0, as on the other designs.
            if (cdata.screen_state == 0) {
                strbuf=String.format("%1$02d", cdata.second);
                cdata.drawtext_fit(cdata.bufcanvas, strbuf, 219, 154, 60, 22, 0xf0000000, 1, cdata.textpaint_graffiti,6);
            }

        }



        //Check Licence
        if (cdata.license.licensed[2] != 1) {
            // Index 2 is the third license slot, the one license_control stores under
            // "pref_license_type3". Without it, a translucent band across y 90 to 112 carries the
            // sample notice.
            cdata.drawopaque(cdata.bufcanvas, new Rect(0, 90, 220, 112), 160);
            cdata.drawtext(cdata.bufcanvas, "No License SAMPLE", 210, 110, 20, 0xd0000000, 1);
        }

	}

    //Mouse support
    public int getMousepos(int posx, int posy) {
        // posx is ignored; only the vertical position selects a target.
        int pos=0;

        // The top 22 px open the calendar only when screen_state is 0 and the calendar preference
        // is on. In addition, either option-wake must be off in preferences or cdata.optionwake
        // must be set. Everything else returns 0.
        if(posy<22 && cdata.screen_state==0 && cdata.pref_calendar) {
            if(!cdata.pref_optionwake || cdata.optionwake)
                return POS_CAL;
        }

        return pos;
    }

    public boolean onPress(int pos) {
        boolean result=false;

        if(pos==POS_CAL) {
            // Stops the current extension before asking for the calendar package to start;
            // returning true reports the press as handled.
            cdata.stoprequest();
            cdata.startrequest("net.syledex.android.smartwatch2.nfcalendar");
            result=true;
        }

        return result;
    }

    public boolean onLongpress(int pos) {
        boolean result=false;

        // Long presses are never handled here; the result is always false.
        return result;
    }

    //Notimplemented
    public boolean onSwipe(int direction) {
        return false;
    }
    public boolean onKey(int key) {
        return false;
    }

}
