/*
 * Draws a digital watch face over a background picture that is drawn at random from a user-managed
 * list, and handles taps on its top strip. init takes the shared commondata singleton, reads
 * preferences and loads a first background. drawFace then picks one of three layouts on every
 * redraw and asks loadbackground whether a new picture is due. addimage, removeimage and savepref
 * edit the in-memory list and persist it, and loadpref reads it back. Touch handling pairs
 * getMousepos, which maps a point to a position code, with onPress, which acts on that code.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Random;

public class Nfwf_Type2 {
	/**
	 * Shared singleton that holds the canvas, screen size, time fields and drawing helpers; set by
	 * init or lazily by loadpref.
	 */
	commondata cdata;

	public boolean initialized = false;
	
	/**
	 * Number of layouts; each value of cdata.pref_facedesign from 0 to 2 selects the matching
	 * entry of designdesc and one branch of drawFace.
	 */
	public static final int designnum = 3;
	public static final String designdesc[] = {
		"Horizontal digital", 
		"Vertical digital",
		"Horizontal flat digital",
	};


	
	// Preference 読み込み用
	public String pref_dateformat, pref_dateformatf;
	/**
	 * Capacity of both image arrays; the stored count is clamped to it on load.
	 */
	public int pref_maximage = 30;
	/**
	 * Display names taken from the last path segment of each added file, kept parallel to
	 * pref_imagelist.
	 */
	public String pref_imagefile[];
	/**
	 * Names used to build the stored bitmap path type2_<name>.png under the app files directory.
	 */
	public String pref_imagelist[];
	public int pref_imagenum;
	/**
	 * Minutes a randomly chosen background stays before another is drawn.
	 */
	public int pref_refresh;
	/**
	 * Wall-clock milliseconds of the last random choice; 0 forces a new choice.
	 */
	public long pref_image_lastload;
	public int pref_image_last;

	Bitmap bmp_bkg;
	public Bitmap bmp_preview;
	
	/**
	 * Position code returned by getMousepos for the top strip and checked by onPress; 0 means no
	 * target.
	 */
	int POS_CAL = 1;
	
	public Nfwf_Type2() {
		initialized = false;
	}
	
	public void init() {
		cdata = commondata.getInstance();
		cdata.loadweatherresource(3);
		loadpref(cdata.context);
		// An OutOfMemoryError that escapes loadbackground returns early, so initialized stays
		// false.
		try {
			loadbackground();
		} catch (OutOfMemoryError e) {
    		return;
    	}
		initialized = true;
	}

	/**
	 * Preference 読み込み
	 * @param context コンテキスト
	 */
	public void loadpref(Context context) {
		if (cdata==null) {
			cdata = commondata.getInstance();
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed;
		// Clears the shared invert flag each time this face's preferences load.
		cdata.pref_invertcolor = false;
		pref_dateformat = pref.getString("pref_type2_dateformat", context.getString(R.string.pref_type2_dateformat_default));
		// An empty stored format is replaced by the resource default and written back, so later
		// reads see a usable pattern.
		if (pref_dateformat.length()==0) {
			pref_dateformat = context.getString(R.string.pref_type2_dateformat_default);
			ed = pref.edit();
			ed.putString("pref_type2_dateformat", pref_dateformat);
			ed.commit();
		}
		pref_dateformatf = pref.getString("pref_type2_dateformatf", context.getString(R.string.pref_type2_dateformatf_default));
		if (pref_dateformatf.length()==0) {
			pref_dateformatf = context.getString(R.string.pref_type2_dateformatf_default);
			ed = pref.edit();
			ed.putString("pref_type2_dateformatf", pref_dateformatf);
			ed.commit();
		}
		pref_imagenum = pref.getInt("pref_type2_imagenum", 0);
		// Keeps the count within the arrays; a stored 45 becomes 30.
		pref_imagenum = Math.min(pref_imagenum, pref_maximage);
		// The arrays are always allocated at full capacity, so addimage can write at index
		// pref_imagenum without resizing.
		pref_imagefile = new String[pref_maximage];
		pref_imagelist = new String[pref_maximage];
		if (pref_imagenum>0) {
			for (int i=0; i<pref_imagenum; i++) {
				pref_imagefile[i] = pref.getString("pref_type2_file"+i, "");
				pref_imagelist[i] = pref.getString("pref_type2_image"+i, "");
			}
		}
		// The interval is stored as a string and parsed; the default is "60".
		pref_refresh = Integer.parseInt(pref.getString("pref_type2_refresh", "60"));
		pref_image_lastload = pref.getLong("pref_type2_image_lastload", 0);
		pref_image_last = pref.getInt("pref_type2_image_last", 0);
	}


	public void addimage(String urifile, String localfile) {
		try {
			File file = new File(urifile);
			// Only the file name part of the source path is kept for display.
			pref_imagefile[pref_imagenum] = file.getName();
			pref_imagelist[pref_imagenum++] = localfile;
		} catch (NullPointerException e) {
			cdata.toast(cdata.context, "File Error");
			return;
		}
	}
	
	public void removeimage(int removepos) {
		// Shifts every later entry down one slot; with 4 images and removepos 1, entries 2 and 3
		// move to 1 and 2, then the count drops to 3.
		for (int i=removepos; i < pref_imagenum-1; i++) {
			pref_imagefile[i] = pref_imagefile[i+1];
			pref_imagelist[i] = pref_imagelist[i+1];
		}
		pref_imagenum--;
	}
	
	public void savepref(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt("pref_type2_imagenum", pref_imagenum);
		for (int i=0; i<pref_imagenum; i++) {
			ed.putString("pref_type2_file"+i, pref_imagefile[i]);
			ed.putString("pref_type2_image"+i, pref_imagelist[i]);
		}
		// Storing 0 as the last load time makes the next loadbackground after a reload draw a new
		// random image.
		ed.putLong("pref_type2_image_lastload", 0);
		ed.commit();

	}

	public void loadbackground() {
		if (pref_imagenum==0) {
			return;
		}
		int loadpos;
		long curtime = System.currentTimeMillis();
		// The interval is in minutes, converted to milliseconds; 60 gives 3,600,000 ms.
		if (curtime - pref_image_lastload > pref_refresh*60*1000) {
			Random rand = new Random();
			// Any index from 0 to pref_imagenum-1 may come up, including the one already shown.
			loadpos = rand.nextInt(pref_imagenum);
		} else {
			// Within the interval the current bitmap is kept. If none is in memory, the last
			// chosen index is reloaded, so the same image stays up until the interval ends; the
			// interval keeps its start even when that image is missing or fails to decode.
			if (bmp_bkg != null) {
				return;
			} else {
				loadpos = pref_image_last;
				loadbackground(pref_imagelist[loadpos]);
				return;
			}
		}
		// The time and index of a new choice are written back so that it survives the preferences
		// being reloaded.
		pref_image_lastload = curtime;
		pref_image_last = loadpos;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(cdata.context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putLong("pref_type2_image_lastload", pref_image_lastload);
		ed.putInt("pref_type2_image_last", pref_image_last);
		ed.commit();
		loadbackground(pref_imagelist[loadpos]);
	}
	
	/**
	 * Recycles the previous background before loading, so bmp_bkg is null whenever the file is
	 * missing or decoding runs out of memory, and drawFace then shows plain black.
	 */
	public boolean loadbackground(String filename) {
		if (bmp_bkg != null) {
			bmp_bkg.recycle();
		}
		bmp_bkg = null;
		// A name "abc" resolves to <files dir>/type2_abc.png.
		filename = cdata.context.getFilesDir().getPath()+"/type2_"+filename+".png";
		File file = new File(filename);
		if (!file.exists()) {
			return false;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Disables density scaling so the bitmap keeps the file's pixel size, which the 1:1
			// copy in drawFace relies on.
			options.inScaled = false;
			bmp_bkg = BitmapFactory.decodeFile(filename, options);
		} catch (OutOfMemoryError e) {
			bmp_bkg = null;
    		return false;
    	}
		return true;
	}

	/**
	 * Same lookup as loadbackground, but fills the separate preview bitmap from the given context
	 * with default decode options.
	 */
	public boolean loadpreview(Context context, String filename) {
		if (bmp_preview != null) {
			bmp_preview.recycle();
		}
		bmp_preview = null;
		filename = context.getFilesDir().getPath()+"/type2_"+filename+".png";
		File file = new File(filename);
		if (!file.exists()) {
			return false;
		}
		try {
			bmp_preview = BitmapFactory.decodeFile(filename);
		} catch (OutOfMemoryError e) {
			bmp_preview = null;
    		return false;
    	}
		return true;
	}
	
	
	/**
	 * Only clears the flag; bitmaps loaded earlier stay in memory.
	 */
	public void deinit() {
		initialized = false;
	}
	
	public void drawFace() {
		// 背景
		cdata.bufcanvas.drawColor(Color.BLACK);
		// Called on every redraw; it returns at once unless the interval has passed or no bitmap
		// is loaded.
		loadbackground();
		if (bmp_bkg != null) {
			// 背景画像がある場合は背景画像を描画
			cdata.bufcanvas.drawBitmap(bmp_bkg, new Rect(0,0, cdata.scwidth, cdata.scheight),
										        new Rect(0,0, cdata.scwidth, cdata.scheight), null);
		}
		// A design value other than 0, 1 or 2 draws only the background and the license notice.
		if (cdata.pref_facedesign==0) {
			// フェード効果の表示 (実際は四角で覆ってるだけ...)
			cdata.drawopaque(cdata.bufcanvas, new Rect(0,87,220,163), 0x90);
	    	// 時間
	    	cdata.gettimedata();
	    	String strbuf;
			if (cdata.pref_12hour) {
				if (cdata.hour < 12) {
					// 午前
					cdata.drawtext_fixed(cdata.bufcanvas, "AM", 200+2, 120, 10, 30, 0xC0000000, 0x00);
				} else {
					cdata.drawtext_fixed(cdata.bufcanvas, "PM", 200+2, 120, 10, 30, 0xC0000000, 0x00);
				}
				// Hours and minutes form one four-digit string; hour12 9 and minute 5 give "0905".
				strbuf = String.format("%1$02d%2$02d", cdata.hour12, cdata.minute);
			} else {
				strbuf = String.format("%1$02d%2$02d", cdata.hour, cdata.minute);
			}
			cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 125, 153, 20, 70, 0xC0000000, 0x00);
			// Seconds are drawn only when screen_state is 0.
			if (cdata.screen_state==0) {
				strbuf = String.format("%1$02d", cdata.second);
				cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 200+2, 153, 10, 30, 0xC0000000, 0x00);
			}

			if (cdata.bmp_weathericon != null) {
				int wid = cdata.bmp_weathericon.getWidth();
				int hei = cdata.bmp_weathericon.getHeight();
				cdata.bmpcopypaint.setAlpha(0x82);
				cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon, new Rect(0,0,wid, hei),
						new Rect(0, 87, 50, 137), cdata.bmpcopypaint);
			}
			// 日付
			strbuf = pref_dateformat;
			// formatstring leaves its result in cdata.fmtstr, which is split on newlines below.
			cdata.formatstring(strbuf);
			int ypos = 0;
			// Each line of the formatted date is drawn 20 pixels lower than the previous one.
			for (String s : cdata.fmtstr.split("\n")) {
				cdata.drawtext(cdata.bufcanvas, s, 114, ypos+113, 20, 0xff343434, 1);
				ypos += 20;
			}
		} else 
		if (cdata.pref_facedesign==1) {
			// フェード効果の表示 (実際は四角で覆ってるだけ...)
			cdata.drawopaque(cdata.bufcanvas, new Rect(150,0,200,176), 0x90);

			// 時間
			cdata.gettimedata();
			String strbuf;
			if (cdata.pref_12hour) {
				strbuf = String.format("%1$02d", cdata.hour12);
				cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 165, 104, 20, 70, 0xC0000000, 0x00);
				strbuf = String.format("%1$02d", cdata.minute);
				cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 165, 167, 20, 70, 0xC0000000, 0x00);
			} else {
				strbuf = String.format("%1$02d", cdata.hour);
				cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 165, 104, 20, 70, 0xC0000000, 0x00);
				strbuf = String.format("%1$02d", cdata.minute);
				cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 165, 167, 20, 70, 0xC0000000, 0x00);
			}
			if (cdata.screen_state==0) {
				cdata.drawopaque(cdata.bufcanvas, new Rect(202,  0,   216, 176), 0x80);
				// Splits seconds into two stacked digits; 47 gives "4" above "7".
				strbuf = String.format("%1$d", cdata.second / 10);
				cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 200+9, 137, 10, 30, 0xC0000000, 0x00);
				strbuf = String.format("%1$d", cdata.second % 10);
				cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 200+9, 35+132, 10, 32, 0xC0000000, 0x00);
			}

			// 日付
			strbuf = String.format("%1$02d%2$02d", cdata.month+1, cdata.day);
			cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 160, 24, 10, 20, 0xff343434, 0x00);

			// BATT
			if (cdata.ac_connected != 0) {
				strbuf = String.format("%1$02dC", cdata.battery_level);
			} else {
				strbuf = String.format("%1$02d%%", cdata.battery_level);
			}
			cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 200, 44, 10, 20, 0xff343434, 1);
			
		} else
		if (cdata.pref_facedesign==2) {
			// フェード効果の表示 (実際は四角で覆ってるだけ...)
			cdata.drawopaque(cdata.bufcanvas, new Rect(0,110,220,163), 0x90);
			
			if (cdata.bmp_weathericon != null) {
				int wid = cdata.bmp_weathericon.getWidth();
				int hei = cdata.bmp_weathericon.getHeight();
				cdata.bmpcopypaint.setAlpha(0x82);
				cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon, new Rect(0,0,wid, hei),
						new Rect(0, 113, 50, 163), cdata.bmpcopypaint);
			}

			
			// 時間
	    	cdata.gettimedata();
	    	String strbuf;
			if (cdata.pref_12hour) {
				if (cdata.hour < 12) {
					// 午前
					cdata.drawtext_fixed(cdata.bufcanvas, "AM", 200+2, 120, 10, 30, 0xC0000000, 0x00, cdata.textpaint_exceed);
				} else {
					cdata.drawtext_fixed(cdata.bufcanvas, "PM", 200+2, 120, 10, 30, 0xC0000000, 0x00, cdata.textpaint_exceed);
				}
				strbuf = String.format("%1$02d%2$02d", cdata.hour12, cdata.minute);
			} else {
				strbuf = String.format("%1$02d%2$02d", cdata.hour, cdata.minute);
			}
			// Design 2 passes textpaint_exceed as an extra paint to every fixed-width text call.
			cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 40+5, 153, 49, 45, 0xC0000000, 0x00, cdata.textpaint_exceed);
			if (cdata.screen_state==0) {
				strbuf = String.format("%1$02d", cdata.second);
				cdata.drawtext_fixed(cdata.bufcanvas, strbuf, 200+12, 153+9, 20, 17, 0xC0000000, 0x01, cdata.textpaint_exceed);
			}
	    	
			// 日付
			strbuf = pref_dateformatf;
			cdata.formatstring(strbuf);
			int ypos = 0;
			for (String s : cdata.fmtstr.split("\n")) {
				cdata.drawtext(cdata.bufcanvas, s, 5, ypos+126, 15, 0xff121212, 0x00);
				ypos += 20;
			}
			
		}

    	// The notice band is drawn after whichever design ran, so it stays on top of all of them.
    	if (cdata.license.licensed[1] != 1) {
    		cdata.drawopaque(cdata.bufcanvas, new Rect(0, 50, 220, 72), 0x80);
    		cdata.drawtext(cdata.bufcanvas, "No License SAMPLE", 210, 70, 20, 0xD0000000, 1);
    	}
	}

	public int getMousepos(int tx,int ty) {
		int result = 0;
		// Only taps above y 22 while screen_state is 0 can open the calendar, and only when it is
		// enabled and either wake options are off or optionwake is set.
		if (ty<22 && cdata.screen_state==0) {
			if (cdata.pref_calendar) {
				if (!cdata.pref_optionwake || cdata.optionwake) {
					result = POS_CAL;
				}
			}
		}
		return result;
	}
	
	public boolean onPress(int pos) {
		boolean handled;
		
		handled = false;
		if (pos==POS_CAL) {
			// The current request is stopped before the calendar request starts.
			cdata.stoprequest();
			cdata.startrequest("net.syledex.android.smartwatch2.nfcalendar");
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Long presses, swipes and keys are never handled here, so each returns false for the caller
	 * to deal with.
	 */
	public boolean onLongpress(int pos) {
		boolean handled = false;
		return handled;
	}
	public boolean onSwipe(int dir) {
		boolean handled = false;
		return handled;
	}

	public boolean onKey(int key) {
		boolean handled = false;
		return handled;
	}
}
