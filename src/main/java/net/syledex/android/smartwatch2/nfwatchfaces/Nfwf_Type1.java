/*
 * Draws one of five watch face designs, chosen by cdata.pref_facedesign, into the shared buffer
 * canvas held by the commondata singleton, using the time, date, weather and battery values that
 * commondata fills in. init must run first. It fetches the singleton, loads weather resources and
 * preferences, creates the paints and allocates a private 220x176 scratch bitmap that design 3
 * uses for its rotated text rings. initialized becomes true only when that allocation succeeds.
 * Touch handling maps a tap in the top strip to starting the calendar request, while swipe, long
 * press and key handlers always return false.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;

public class Nfwf_Type1 {
	/**
	 * Matches the five entries of designdesc, one for each pref_facedesign value 0 to 4 that
	 * drawFace handles.
	 */
	public static final int designnum = 5;
	public static final  String[] designdesc = {
		"Simple digital",
		"Simple digital",
		"Charactar based text",
		"Character based analog",
		"Simple digital"};
	
	/**
	 * Shared singleton: drawFace paints onto cdata.bufcanvas and reads all time, weather and
	 * preference state from it.
	 */
	commondata cdata;


	public boolean initialized = false;
	
	/**
	 * Private scratch surface used only by design 3: text is drawn onto it around a circle, then
	 * drawrotate copies it rotated onto cdata.bufcanvas.
	 */
	public Bitmap bufbmp;
	public Canvas bufcanvas;
	public Paint cpaint,arcpaint;
	
	// preference related 
	public boolean pref_invertcolor;
	public String pref_dateformat;
	public String pref_dateformatl;
	
	
	public Nfwf_Type1() {
		initialized = false;
	}
	
	public void init() {

		cdata = commondata.getInstance();
		
		cdata.loadweatherresource(0);

		loadpref(cdata.context);

		// create paints and buffer
		cpaint = new Paint();
		cpaint.setStyle(Style.STROKE);
		cpaint.setAntiAlias(true);
		arcpaint = new Paint();
		arcpaint.setAntiAlias(true);
		
		arcpaint.setStyle(Style.STROKE);
		arcpaint.setStrokeWidth(2);
		
		try {
			Options bmpoptions = new BitmapFactory.Options();
			bmpoptions.inScaled = false;
			// Same 220x176 size as the face area that drawFace targets; if allocation throws
			// OutOfMemoryError, init returns early and initialized stays false.
			bufbmp = Bitmap.createBitmap(220,176,Bitmap.Config.ARGB_8888);
			bufcanvas = new Canvas(bufbmp);
		} catch (OutOfMemoryError e) {
			// cannot allocate memory for buffer, do nothing
			return;

		}

		initialized = true;
	}
	/**
	 * Only clears the flag; the bitmap and paints stay allocated.
	 */
	public void deinit() {
		initialized = false;
	}
	
	public void	loadpref(Context context)
	{
		if(cdata == null) cdata = commondata.getInstance();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		pref_invertcolor = prefs.getBoolean("pref_type1_invert_color", false);
		// Copied into commondata so shared drawing code sees the same invert setting.
		cdata.pref_invertcolor = pref_invertcolor;

		pref_dateformat = prefs.getString("pref_type1_dateformat", context.getString(R.string.pref_type1_dateformat_default));
		// An empty saved format is replaced by the resource default and written back with a
		// synchronous commit, so later loads read a non-empty value.
		if(pref_dateformat.length() == 0)
		{
			pref_dateformat = context.getString(R.string.pref_type1_dateformat_default);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_type1_dateformat", pref_dateformat);
			editor.commit();
		}
		
		pref_dateformatl = prefs.getString("pref_type1_dateformatl", context.getString(R.string.pref_type1_dateformatl_default));
		if(pref_dateformatl.length() == 0)
		{
			pref_dateformatl = context.getString(R.string.pref_type1_dateformatl_default);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_type1_dateformatl", pref_dateformatl);
			editor.commit();
		}
		
	}
	int POS_CAL = 1;

	/**
	 * Returns POS_CAL only when y is above 22 (top strip), screen_state is 0, the calendar
	 * preference is on, and either option-wake is off or optionwake is set; any other case returns
	 * 0, which onPress ignores.
	 */
	public int getMousepos(int x,int y)
	{
		int res = 0;
		if(y < 22 && cdata.screen_state == 0 && cdata.pref_calendar != false && (cdata.pref_optionwake == false || cdata.optionwake != false)) res = POS_CAL;
		return res;
	}

	

	public boolean onSwipe(int dir)
	{
		boolean res = false;
		
		return (res);
	}

	public boolean onPress(int cmd)
	{
		boolean res = false;
		if(cmd == POS_CAL)
		{
			// The current request is stopped before the calendar request starts; returning true
			// marks the press as handled.
			cdata.stoprequest();
			cdata.startrequest("net.syledex.android.smartwatch2.nfcalendar");
			res = true;
		}
		return res;
	}


	public boolean onLongpress(int cmd)
	{
		return false;
	}


	public boolean onKey(int key)
	{
		return false;
	}
	
	public void drawFace()
	{
		
		String strbuf;
		// Clears the whole shared buffer to white each frame, so no earlier design leaves pixels
		// behind.
		cdata.bufcanvas.drawColor(Color.WHITE);

		// Refreshes hour, minute, second and date fields before any design reads them.
		cdata.gettimedata();
		if(cdata.pref_facedesign == 0)
		{
			if(cdata.bmp_weathericon != null)
			{
				int wid = cdata.bmp_weathericon.getWidth();
				int hei = cdata.bmp_weathericon.getHeight();
				cdata.bmpcopypaint.setAlpha(100);
				
				// Icon drawn at alpha 100 of 255, anchored to the bottom right corner, e.g. a
				// 64x64 icon lands at 156,112 to 220,176.
				cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon, new Rect(0, 0, wid, hei), new Rect(220-wid, 176-hei, 220, 176), cdata.bmpcopypaint);


			}

			if(cdata.pref_12hour)
			{
				// Four digits with no separator, e.g. 9:05 gives "0905".
				strbuf = String.format("%1$02d%2$02d",cdata.hour12,cdata.minute);
			}
			else
			{
				strbuf = String.format("%1$02d%2$02d",cdata.hour,cdata.minute);
			}

			
			cdata.drawtext(cdata.bufcanvas, strbuf, 218, 160, 80, 0xC0000000, 1, cdata.textpaint_caviar);

			// Seconds are drawn only while screen_state is 0.
			if(cdata.screen_state == 0)
			{
				strbuf = String.format("%1$02d",cdata.second);
				cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 215, 174, 22, 18, 0xC0000000, 1, cdata.textpaint_exceed);
			}

			cdata.formatstring(pref_dateformatl);
			cdata.drawtext_cl(cdata.bufcanvas, cdata.fmtstr, 3, 3, 24, 0xFF000000, 0, cdata.textpaint_caviar);
			cdata.formatstring(pref_dateformat);
			int curypos = 0;

			// The short date format may contain newlines; each line is drawn 18 px below the
			// previous one, starting at y 22.
			for(String s:cdata.fmtstr.split("\n"))
			{
				cdata.drawtext(cdata.bufcanvas, s, 23, 22 + curypos, 18, 0xFF000000, 0, cdata.textpaint_caviar);
				curypos += 18;
			}

				
				
		}
		else if(cdata.pref_facedesign == 1)
		{
			if(cdata.bmp_weathericon != null)
			{
				int wid = cdata.bmp_weathericon.getWidth();
				int hei = cdata.bmp_weathericon.getHeight();
				cdata.bmpcopypaint.setAlpha(100);
				
				cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon, new Rect(0, 0, wid, hei), new Rect(220-wid, 176-hei, 220, 176), cdata.bmpcopypaint);


			}

			if(cdata.pref_12hour)
			{
				strbuf = String.format("%1$02d%2$02d",cdata.hour12,cdata.minute);
			}
			else
			{
				strbuf = String.format("%1$02d%2$02d",cdata.hour,cdata.minute);
			}

			cdata.drawtext(cdata.bufcanvas, strbuf, 110, 110, 60, 0xC0000000, 2, cdata.textpaint_magic);

			if(cdata.screen_state == 0)
			{
				strbuf = String.format("%1$02d",cdata.second);
				cdata.drawtext(cdata.bufcanvas, strbuf, 212, 140, 18, 0xb0000000, 1, cdata.textpaint_magic);
			}

			cdata.formatstring(pref_dateformatl);
			cdata.drawtext(cdata.bufcanvas, cdata.fmtstr, 3, 55, 18, 0xC0274A78, 0, cdata.textpaint_magic);
			
				
				
		}
		else if(cdata.pref_facedesign == 2)
		{
			// weather icon
			if(cdata.bmp_weathericon != null)
			{
				int wid = cdata.bmp_weathericon.getWidth();
				int hei = cdata.bmp_weathericon.getHeight();
				cdata.bmpcopypaint.setAlpha(100);
				// Unlike designs 0 and 1, the icon is anchored to the bottom left corner here.
				cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon, new Rect(0, 0, wid, hei), new Rect(0, 176-hei, wid, 176), cdata.bmpcopypaint);

			}


			cdata.str_month();
			// While screen_state is 0 the text uses lighter or tinted colors; otherwise it falls
			// back to 0xC0000000.
			cdata.drawtext(cdata.bufcanvas, cdata.strbuf, 5, 30, 35, cdata.screen_state == 0?0xa0000000:0xC0000000, 0, cdata.textpaint_earwig);

			cdata.drawtext(cdata.bufcanvas, cdata.daytostr(cdata.day), 200, 54, 24, cdata.screen_state == 0?0xC0274A78:0xC0000000, 1, cdata.textpaint_earwig);
			if(cdata.pref_12hour)
			{
				strbuf = cdata.numtostr(cdata.hour12,true);
			}
			else
			{
				strbuf = cdata.numtostr(cdata.hour,true);
			}
			
			int curypos = 0;
			// numtostr with true may return several lines; each is drawn 25 px below the last at
			// text size 35.
			for(String s:strbuf.split("\n"))
			{
				cdata.drawtext(cdata.bufcanvas, s, 10, 80 + curypos, 35, cdata.screen_state == 0?0xC02C4F54:0xC0000000, 0, cdata.textpaint_earwig);
				curypos += 25;
			}
			strbuf = cdata.numtostr(cdata.minute,true);
			

			curypos = 0;
			for(String s:strbuf.split("\n"))
			{
				cdata.drawtext(cdata.bufcanvas, s, 215, 137 + curypos, 35, cdata.screen_state == 0?0xC0594255:0xC0000000, 1, cdata.textpaint_earwig);
				curypos += 25;
			}

			
				
		}
		else if(cdata.pref_facedesign == 3)
		{
			// The scratch bitmap is cleared to transparent before each ring because drawrotate
			// copies the whole bitmap, so text left from a previous ring would be drawn again.
			bufcanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			cpaint.setColor(0x30274A78);
			cpaint.setStrokeWidth(16);
			cdata.bufcanvas.drawCircle(110, 88, 78, cpaint);

			cpaint.setColor(0x302C4F54);
			cdata.bufcanvas.drawCircle(110, 88, 61, cpaint);

			Path timecircle = new Path();
			// Hour text runs on radius 70, between the 16 px rings of radius 78 and 61.
			timecircle.addCircle(110, 88,70, Direction.CW);

			if(cdata.pref_12hour)
			{
				strbuf = cdata.numtostr(cdata.hour12, false);
			}
			else
			{
				strbuf = cdata.numtostr(cdata.hour, false);
			}
			cdata.drawtextonpath(bufcanvas, strbuf, 0, 0, 20, 0xFF000000, 2, timecircle, cdata.textpaint);
			
			// The angle grows 30 degrees per hour with a 90 degree offset, e.g. 15:00 gives
			// 3*30+90 = 180.
			cdata.drawrotate(cdata.bufcanvas, bufbmp, 0, 0, (cdata.hour%12)*30+90, 255);
			bufcanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			timecircle.reset();
			timecircle.addCircle(110, 88,53, Direction.CW);
			strbuf = cdata.numtostr(cdata.minute, false);
			cdata.drawtextonpath(bufcanvas, strbuf, 0, 0, 20, 0xFF000000, 2, timecircle, cdata.textpaint);

			// The angle grows 6 degrees per minute plus 90, e.g. minute 15 gives 180; seconds use
			// the same rule on radius 36.
			cdata.drawrotate(cdata.bufcanvas, bufbmp, 0, 0, cdata.minute*6+90, 255);

			if(cdata.screen_state == 0)
			{
				bufcanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
				timecircle.reset();
				timecircle.addCircle(110, 88,36, Direction.CW);
				strbuf = String.format("%1$02d",cdata.second);
				cdata.drawtextonpath(bufcanvas, strbuf, 0, 0, 20, 0xFF000000, 2, timecircle, cdata.textpaint);

				cdata.drawrotate(cdata.bufcanvas, bufbmp, 0, 0, cdata.second*6+90, 255);
			}

			cdata.formatstring(pref_dateformatl);
			cdata.drawtext_cl(cdata.bufcanvas, cdata.fmtstr, 3, 3, 24, 0xFF000000, 0, cdata.textpaint);

			// Weather tokens are expanded into fmtstr and drawn in the bottom right corner.
			cdata.formatstring("%w_fcast %w_temp");
			cdata.drawtext_cc(cdata.bufcanvas, cdata.fmtstr, 217, 173, 24, 0xFF000000, 0, cdata.textpaint);
			arcpaint.setColor(0xC0594255);

			// Integer sweep from -90 degrees (the top): battery 50 gives 50*36/10 = 180 degrees,
			// and 33 gives 118.
			RectF rect = new RectF(23, 1, 196, 175);
			
			// battery level as an arc, 100% = full circle
			cdata.bufcanvas.drawArc(rect, -90, cdata.battery_level*36/10, false, arcpaint);
		}
		else if(cdata.pref_facedesign == 4)
		{

			if(cdata.pref_12hour)
			{
				strbuf = String.format("%1$02d%2$02d",cdata.hour12,cdata.minute);
			}
			else
			{
				strbuf = String.format("%1$02d%2$02d",cdata.hour,cdata.minute);
			}

			// Hour and minute are drawn as one four-digit string, as in designs 0 and 1.
			cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 120, 97, 21, 60, 0xC0000000, 0, cdata.textpaint_caviar);
			if(cdata.screen_state == 0)
			{
				strbuf = String.format("%1$02d",cdata.second);
				cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 212, 118, 10, 30, 0xC0000000, 1, cdata.textpaint_caviar);
			}
			
			// str_weekday fills cdata.strbuf, which drawtext_fit then draws with the given box
			// values.
			cdata.str_weekday();
			cdata.drawtext_fit(cdata.bufcanvas, cdata.strbuf, 102, 98, 100, 26, 0xFF000000, 1, cdata.textpaint_caviar,0);

			
			// Month and day are expanded into fmtstr, which the next call draws.
			cdata.formatstring("%M %d");
			cdata.drawtext(cdata.bufcanvas, cdata.fmtstr, 77, 115, 20, 0xFF000000, 0, cdata.textpaint_caviar);
			
			
			cdata.formatstring("%w_fcast %w_temp");
			cdata.drawtext(cdata.bufcanvas, cdata.fmtstr, 102, 77, 16, 0xFF000000, 1, cdata.textpaint_caviar);
		}
		
	}
}
