/*
 * Draws one family of analog watch faces into the shared 220x176 canvas held by the commondata
 * singleton, and handles taps on that face. init has to run first: it loads weather resources,
 * reads the preferences, builds the paints, decodes the background layers for the chosen design
 * and then calls reinit to load a needle sprite. drawFace then paints each frame in a fixed order:
 * a white fill, the design's background and status rings and date, the hour, minute and second
 * hands, the optional text bar and the license banner. getMousepos turns a tap into a position
 * code that onPress acts on; the other input handlers return false for every event.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * Keeps only this face's own bitmaps, paints and settings; the time, sensor state, fonts and
 * output canvas all live in cdata and are shared with other code.
 */
public class Nfwf_Type4 {
	//共通情報入れ物
	commondata cdata;

	//初期化フラグ
	public boolean initialized = false;

	//Overall
	public static final int designnum = 5;
	/**
	 * Entry i names the design that init and drawFace select when cdata.pref_facedesign equals i,
	 * and designnum matches the five entries.
	 */
	public static final String[] designdesc = {
		"Simple number",
		"Big number",
		"Plain",
		"Gear",
		"Gear 2"
	};
	
	//オプション設定
	public boolean pref_invertcolor;
	/**
	 * Drawing the weather icon also needs cdata.bmp_weathericon to be non-null, so the icon is
	 * skipped while no icon is loaded.
	 */
	public boolean pref_weather;
	public boolean pref_battery;
	public boolean pref_signal;
	/**
	 * reinit maps 0 to 31 onto needle sprites; values from 20 up also choose a needle_type that
	 * adds digits to the hands. The value is stored as a string, with "2" as the default.
	 */
	public int pref_needletype;
	/**
	 * When true, the bottom text bar appears only while cdata.optionwake is set; when false,
	 * screen_state 0 alone is enough.
	 */
	public boolean pref_optionwake;
	public boolean pref_needle_switch;
	
	//日付文字列
	public boolean pref_showdate;
	/**
	 * Pattern passed to cdata.formatstring before drawing, so the shown text is cdata.fmtstr, not
	 * this string itself.
	 */
	public String pref_date;
	
	//テキスト設定
	public String pref_text;
	
	//画像リソース用変数
	//盤面用リソース
	public Bitmap bkgbmp,bkgbmp2,bkgbmp3;
	public Bitmap bufbmp;
	public Canvas bufcanvas;
	public Canvas bufcanvaslong;
	
	//描画用
	public Paint cpaint;
	/**
	 * Shared by every ring. The two-pass rings change its color and stroke width, so each branch
	 * sets color, style and width again before it draws.
	 */
	public Paint arcpaint;
	
	//針用
	public Bitmap bmpneedle,bmpneedle_buf;
	/**
	 * Scratch canvas over bmpneedle_buf, used when needle_type is 1 to 3. Each frame it is
	 * cleared, refilled from bmpneedle and stamped with digits, so bmpneedle itself never carries
	 * text.
	 */
	public Canvas cvsneedle_buf;
	/**
	 * needle_type 0 rotates the plain sprite, while 1 to 3 choose where digits go and how they are
	 * drawn. needle_text_color is ARGB, with alpha 0xf0 or 0xb0.
	 */
	public int needle_type,needle_width,needle_height,needle_text_color;

	//コンストラクタ
	public Nfwf_Type4(){
		initialized = false;
	}
	
	//初期化
	public void init() {
		// Fetched first, because the resource loading, loadpref and every decode below read
		// cdata.context.
		cdata = commondata.getInstance();
		
		// Designs 3 and 4 pass 1, and designs 0 to 2 pass 3. drawFace matches this: for 3 and 4 it
		// scales the icon into a fixed 50x50 box, and for the others it uses the icon's own size.
		if(cdata.pref_facedesign >= 3){
			cdata.loadweatherresource(1);
		}else{
			cdata.loadweatherresource(3);
		}
		
		// Must come before reinit, which picks the sprite from pref_needletype.
		loadpref(cdata.context);

		cpaint = new Paint();
		cpaint.setStyle(Paint.Style.STROKE);
		cpaint.setAntiAlias(true);
		
		arcpaint = new Paint();
		arcpaint.setAntiAlias(true);
		arcpaint.setStyle(Paint.Style.STROKE);
		arcpaint.setStrokeWidth(2);
	
		try{
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Turning off density scaling keeps each bitmap at its stored pixel size, so
			// drawFace's fixed coordinates and the needle_width strip offsets line up with the
			// artwork on any screen.
			option.inScaled = false;
			if(cdata.pref_facedesign==0){
				bkgbmp = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.analog_1,option);
			}else if(cdata.pref_facedesign==1){
				bkgbmp = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.analog_2,option);
			}else if(cdata.pref_facedesign==2){
				// Design 2 has no background image, and the design-2 branch of drawFace never
				// draws bkgbmp.
				bkgbmp = null;
			}else if(cdata.pref_facedesign==3){
				// Designs 3 and 4 are built from three layers: a base, a middle layer that
				// drawFace rotates with the minute, and an overlay drawn on top. The two designs
				// differ only in the base image.
				bkgbmp = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.analog_4,option);
				bkgbmp2 = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.analog_4b,option);
				bkgbmp3 = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.analog_4c,option);
			}else if(cdata.pref_facedesign==4){
				bkgbmp = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.analog_4a,option);
				bkgbmp2 = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.analog_4b,option);
				bkgbmp3 = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.analog_4c,option);
			}
			
			bufbmp = Bitmap.createBitmap(220,176,Bitmap.Config.ARGB_8888);
			bufcanvas = new Canvas(bufbmp);
		}catch(OutOfMemoryError e)
		{
			// Returning here leaves initialized false and skips reinit, so no needle sprite is
			// loaded.
			return;
		}

		// reinit loads the needle sprite and measures needle_width and needle_height from it.
		reinit();
		
		initialized = true;
	}
	
	public void reinit(){
		try{
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inScaled = false;
			
			// Reset on every load so that variants 0 to 19 fall back to plain rotation; only the
			// branches for 20 to 31 set another type.
			needle_type = 0;
			if(bmpneedle!=null){
				// Frees the old sprite's pixel memory before a new one is decoded in its place.
				bmpneedle.recycle();
			}
			
			if(pref_needletype==0){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_1,option);
			}else if(pref_needletype==1){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_1_shade,option);
			}else if(pref_needletype==2){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_1_outline,option);
			}else if(pref_needletype==3){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_1_outlinei,option);
			}else if(pref_needletype==4){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_2,option);
			}else if(pref_needletype==5){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_2_shade,option);
			}else if(pref_needletype==6){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_2_outline,option);
			}else if(pref_needletype==7){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_2_outlinei,option);
			}else if(pref_needletype==8){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_3,option);
			}else if(pref_needletype==9){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_3_shade,option);
			}else if(pref_needletype==10){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_3_outline,option);
			}else if(pref_needletype==11){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_3_outlinei,option);
			}else if(pref_needletype==12){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_4,option);
			}else if(pref_needletype==13){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_4_shade,option);
			}else if(pref_needletype==14){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_4_outline,option);
			}else if(pref_needletype==15){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_4_outlinei,option);
			}else if(pref_needletype==16){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_5,option);
			}else if(pref_needletype==17){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_5_shade,option);
			}else if(pref_needletype==18){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_5_ib,option);
			}else if(pref_needletype==19){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_5_i,option);
			}else if(pref_needletype==20){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_5,option);
				needle_type = 1;
				// Variants 20 and 21 stamp dark digits and 22 and 23 light ones; the same split
				// holds for the 24 to 27 and 28 to 31 groups.
				needle_text_color = 0xf0000000;
			}else if(pref_needletype==21){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_5_shade,option);
				needle_type = 1;
				needle_text_color = 0xf0000000;
			}else if(pref_needletype==22){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_5_ib,option);
				needle_type = 1;
				needle_text_color = 0xf0ffffff;
			}else if(pref_needletype==23){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_5_i,option);
				needle_type = 1;
				needle_text_color = 0xf0ffffff;
			}else if(pref_needletype==24){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_6,option);
				needle_type = 2;
				needle_text_color = 0xf0000000;
			}else if(pref_needletype==25){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_6_shade,option);
				needle_type = 2;
				needle_text_color = 0xf0000000;
			}else if(pref_needletype==26){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_6_outline,option);
				needle_type = 2;
				needle_text_color = 0xf0000000;
			}else if(pref_needletype==27){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_6_outlinei,option);
				needle_type = 2;
				needle_text_color = 0xf0ffffff;
			}else if(pref_needletype==28){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_7,option);
				needle_type = 3;
				needle_text_color = 0xb0000000;
			}else if(pref_needletype==29){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_7_shade,option);
				needle_type = 3;
				needle_text_color = 0xb0000000;
			}else if(pref_needletype==30){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_7_outline,option);
				needle_type = 3;
				needle_text_color = 0xb0000000;
			}else if(pref_needletype==31){
				bmpneedle = BitmapFactory.decodeResource(cdata.context.getResources(), R.drawable.needle_7_outlinei,option);
				needle_type = 3;
				needle_text_color = 0xb0ffffff;
			}
			
			// The needle sprite holds three hands side by side, hour then minute then second, so each
			// strip is a third of the width. The drawing code selects a hand by source x offset 0,
			// needle_width or needle_width*2. They are measured on every load, since sprites differ
			// in size.
			needle_width = bmpneedle.getWidth() / 3;
			needle_height= bmpneedle.getHeight();
			
			// Made the size of the whole three-strip sprite, so drawFace can copy bmpneedle into
			// it one to one and then cut out each strip by offset.
			bmpneedle_buf= Bitmap.createBitmap(bmpneedle.getWidth(),bmpneedle.getHeight(),Bitmap.Config.ARGB_8888);
			cvsneedle_buf= new Canvas(bmpneedle_buf);
		}catch(OutOfMemoryError e)
		{
		}
	}
	
	//ウォッチフェイス処理終了
	public void deinit(){
		// Clears only the flag; the bitmaps and paints stay allocated.
		initialized = false;
	}
	
	//設定読み込み
	public void loadpref(Context context) {
		
		// loadpref takes its own Context and can be reached without init, so it fetches the
		// singleton itself when init has not run.
		if(cdata == null){
			cdata = commondata.getInstance();
		}
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		//オプション設定
		pref_invertcolor = pref.getBoolean("pref_type4_invert_color",false);
		pref_weather = pref.getBoolean("pref_type4_weather",true);
		pref_battery = pref.getBoolean("pref_type4_battery",true);
		pref_signal = pref.getBoolean("pref_type4_signal",true);
		// Integer.parseInt throws NumberFormatException if the stored string is not a number.
		pref_needletype = Integer.parseInt(pref.getString("pref_type4_needle","2"));
		pref_optionwake = pref.getBoolean("pref_type4_optionwake",false);
		pref_needle_switch= pref.getBoolean("pref_type4_needle_switch",false);
		// Copied into cdata so that shared drawing code can read the invert setting without
		// referring to this class.
		cdata.pref_invertcolor = pref_invertcolor;
		
		//日付表示オプション
		pref_showdate = pref.getBoolean("pref_type4_shodate",true);
		pref_date = pref.getString("pref_type4_date",context.getString(R.string.pref_type4_date_default));
		// An empty stored pattern is replaced by the resource default and committed, so the next
		// read finds a usable value. The text preference below is handled the same way.
		if(pref_date.length() == 0){
			pref_date = context.getString(R.string.pref_type4_date_default);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("pref_type4_date", pref_date);
			editor.commit();
		}
		
		//Text
		pref_text = pref.getString("pref_type4_text",context.getString(R.string.pref_type4_text_default));
		if(pref_text.length() == 0){
			pref_text = context.getString(R.string.pref_type4_text_default);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("pref_type4_text", pref_text);
			editor.commit();
		}
	}

	//ウォッチフェイス描画
	int POS_CAL = 1;
	
	/**
	 * Redraws the whole frame into cdata.bufcanvas and expects init to have succeeded first.
	 * drawColor paints the full canvas white, so nothing from the previous frame carries over.
	 */
	public void drawFace(){
		//背景塗りつぶし
		cdata.bufcanvas.drawColor(0xffffffff);
		
		// Called before any of cdata's time fields (hour, minute, second, hour12) are read below.
		cdata.gettimedata();

		//ウォッチフェイスごとの描画
		if(cdata.pref_facedesign==0){
			// The icon is drawn before the background, at alpha 100 of 255 and aligned to the
			// bottom-right corner; a 40x40 icon, for example, lands in (180,136)-(220,176).
			if(pref_weather && cdata.bmp_weathericon!=null){
				int wid = cdata.bmp_weathericon.getWidth();
				int hei = cdata.bmp_weathericon.getHeight();
				cdata.bmpcopypaint.setAlpha(100);
            	cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon,new Rect(0,0,wid,hei),new Rect(220-wid,176-hei,220,176),cdata.bmpcopypaint);
			}
			// Source and destination rectangles are both scwidth by scheight from the origin, so
			// the background is copied without scaling.
			cdata.bufcanvas.drawBitmap(bkgbmp,new Rect(0,0,cdata.scwidth,cdata.scheight),new Rect(0,0,cdata.scwidth,cdata.scheight),null);
			
			arcpaint.setColor(0xff465675);
			arcpaint.setStyle(Paint.Style.STROKE);
			arcpaint.setStrokeWidth(5);
			if(pref_battery){
				RectF oval = new RectF(5,147,30,172);
				if(cdata.battery_level > 0){
					// The sweep runs counterclockwise from 12 o'clock. The integer math multiplies
					// before dividing: level 75 gives 75*360/100 = 270, so the sweep is -270, and
					// level 33 gives 11880/100 = 118. A level of 0 draws neither the arc nor the
					// label.
					cdata.bufcanvas.drawArc(oval, -90, cdata.battery_level*360/100*-1, false, arcpaint);
					cdata.drawtext(cdata.bufcanvas,"Batt", 18, 164, 12, 0x90000000, 2, cdata.textpaint);
				}
			}
			if(pref_signal){
				RectF oval = new RectF(40,147,65,172);
				//Signal Strength
				if( Settings.System.getInt(cdata.context.getContentResolver(),"airplane_mode_on",0) != 1 && cdata.signal_state == cdata.SERVICE_INSERVICE){
					cdata.drawtext(cdata.bufcanvas,"Sig", 53, 164, 12, 0x90000000, 2, cdata.textpaint);
					// Signal levels map to fixed sweeps: 4 gives 330 degrees, 3 gives 200, 2 gives
					// 120, and any other non-zero level gives 50. Level 0 shows the label with no
					// arc.
					if(cdata.signal_level == 0){
						//No draw
					}else if(cdata.signal_level == 4){
						cdata.bufcanvas.drawArc(oval, -90, -330, false, arcpaint);
					}else if(cdata.signal_level == 3){
						cdata.bufcanvas.drawArc(oval, -90, -200, false, arcpaint);
					}else if(cdata.signal_level == 2){
						cdata.bufcanvas.drawArc(oval, -90, -120, false, arcpaint);
					}else{
						cdata.bufcanvas.drawArc(oval, -90, -50, false, arcpaint);
					}
				}
			}
			if(pref_showdate){
				cdata.formatstring(pref_date);
				cdata.drawtext(cdata.bufcanvas,cdata.fmtstr, 110, 110, 17, 0xf0274a58, 2, cdata.textpaint_caviar);
			}
		}else if(cdata.pref_facedesign==1){
			if(pref_weather && cdata.bmp_weathericon!=null){
				int wid = cdata.bmp_weathericon.getWidth();
				int hei = cdata.bmp_weathericon.getHeight();
				cdata.bmpcopypaint.setAlpha(100);
            	cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon,new Rect(0,0,wid,hei),new Rect(220-wid,176-hei,220,176),cdata.bmpcopypaint);
			}
			cdata.bufcanvas.drawBitmap(bkgbmp,new Rect(0,0,cdata.scwidth,cdata.scheight),new Rect(0,0,cdata.scwidth,cdata.scheight),null);
			
			// posX and posY are the top-left corner of each 25x25 ring. The battery ring sits at x
			// 5 and the signal ring at x 40, each with its label at +13,+17.
			float posX = 5,posY = 147;
			
			if(pref_battery && cdata.battery_level > 0){
				// First pass: a full 360-degree ring with a 7 px translucent light stroke. The 5
				// px dark level arc drawn over it keeps a light edge on both sides.
				arcpaint.setColor(0xaafafafa);
				arcpaint.setStyle(Paint.Style.STROKE);
				arcpaint.setStrokeWidth(7);
				RectF oval = new RectF(posX,posY,posX+25,posY+25);
				cdata.bufcanvas.drawArc(oval, 0, 360, false, arcpaint);
				
				arcpaint.setColor(0xff465675);
				arcpaint.setStyle(Paint.Style.STROKE);
				arcpaint.setStrokeWidth(5);
				cdata.bufcanvas.drawArc(oval, -90, cdata.battery_level*360/100*-1, false, arcpaint);
				cdata.drawtext(cdata.bufcanvas,"Batt", (int)posX+13, (int)posY+17, 12, 0x90000000, 2, cdata.textpaint);
			}
			// Moved whether or not the battery ring was drawn, so the signal ring always stays at
			// x 40.
			posX = 40;
			if(pref_signal){
				RectF oval = new RectF(posX,posY,posX+25,posY+25);
				//Signal Strength
				if( Settings.System.getInt(cdata.context.getContentResolver(),"airplane_mode_on",0) != 1 && cdata.signal_state  == cdata.SERVICE_INSERVICE){
					arcpaint.setColor(0xaafafafa);
					arcpaint.setStyle(Paint.Style.STROKE);
					arcpaint.setStrokeWidth(7);
					cdata.bufcanvas.drawArc(oval, 0, 360, false, arcpaint);
					
					arcpaint.setColor(0xff465675);
					arcpaint.setStyle(Paint.Style.STROKE);
					arcpaint.setStrokeWidth(5);
					cdata.drawtext(cdata.bufcanvas,"Sig", (int)posX+13, (int)posY+17, 12, 0x90000000, 2, cdata.textpaint);
					if(cdata.signal_level == 0){
						//No draw
					}else if(cdata.signal_level == 4){
						cdata.bufcanvas.drawArc(oval, -90, -330, false, arcpaint);
					}else if(cdata.signal_level == 3){
						cdata.bufcanvas.drawArc(oval, -90, -200, false, arcpaint);
					}else if(cdata.signal_level == 2){
						cdata.bufcanvas.drawArc(oval, -90, -120, false, arcpaint);
					}else{
						cdata.bufcanvas.drawArc(oval, -90, -50, false, arcpaint);
					}
				}
			}
			if(pref_showdate){
				cdata.formatstring(pref_date);
				cdata.drawtext(cdata.bufcanvas,cdata.fmtstr, 110, 110, 17, 0xf0274a58, 2, cdata.textpaint_caviar);
			}
		}else if(cdata.pref_facedesign==2){
			// Design 2 has no background image, so the icon and rings sit directly on the white
			// fill.
			if(pref_weather && cdata.bmp_weathericon!=null){
				int wid = cdata.bmp_weathericon.getWidth();
				int hei = cdata.bmp_weathericon.getHeight();
				cdata.bmpcopypaint.setAlpha(100);
            	cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon,new Rect(0,0,wid,hei),new Rect(220-wid,176-hei,220,176),cdata.bmpcopypaint);
			}
			arcpaint.setColor(0xff465675);
			arcpaint.setStyle(Paint.Style.STROKE);
			arcpaint.setStrokeWidth(5);
			if(pref_battery){
				RectF oval = new RectF(5,147,30,172);
				if(cdata.battery_level > 0){
					cdata.bufcanvas.drawArc(oval, -90, cdata.battery_level*360/100*-1, false, arcpaint);
					cdata.drawtext(cdata.bufcanvas,"Batt", 18, 164, 12, 0x90000000, 2, cdata.textpaint);
				}
			}
			if(pref_signal){
				RectF oval = new RectF(40,147,65,172);
				//Signal Strength
				if( Settings.System.getInt(cdata.context.getContentResolver(),"airplane_mode_on",0) != 1 && cdata.signal_state  == cdata.SERVICE_INSERVICE){
					cdata.drawtext(cdata.bufcanvas,"Sig", 53, 164, 12, 0x90000000, 2, cdata.textpaint);
					if(cdata.signal_level == 0){
						//No draw
					}else if(cdata.signal_level == 4){
						cdata.bufcanvas.drawArc(oval, -90, -330, false, arcpaint);
					}else if(cdata.signal_level == 3){
						cdata.bufcanvas.drawArc(oval, -90, -200, false, arcpaint);
					}else if(cdata.signal_level == 2){
						cdata.bufcanvas.drawArc(oval, -90, -120, false, arcpaint);
					}else{
						cdata.bufcanvas.drawArc(oval, -90, -50, false, arcpaint);
					}
				}
			}
			if(pref_showdate){
				cdata.formatstring(pref_date);
				cdata.drawtext(cdata.bufcanvas,cdata.fmtstr, 110, 110, 17, 0xf0274a58, 2, cdata.textpaint_caviar);
			}
		}else if(cdata.pref_facedesign==3){
			// Layer order: base, then bkgbmp2 rotated by minute*6 degrees (minute 15 gives 90),
			// then the overlay. The 176-wide source is placed at x 22, which is (220-176)/2, so it
			// is centred horizontally.
			cdata.bufcanvas.drawBitmap(bkgbmp,new Rect(0,0,cdata.scwidth,cdata.scheight),new Rect(0,0,cdata.scwidth,cdata.scheight),null);
			cdata.drawrotate(cdata.bufcanvas, bkgbmp2, 0, 0, 176, 176, 22, 0, cdata.minute * 6, 255);
			cdata.bufcanvas.drawBitmap(bkgbmp3,new Rect(0,0,cdata.scwidth,cdata.scheight),new Rect(0,0,cdata.scwidth,cdata.scheight),null);
			
			if(pref_weather && cdata.bmp_weathericon!=null){
				int wid = cdata.bmp_weathericon.getWidth();
				int hei = cdata.bmp_weathericon.getHeight();
				cdata.bmpcopypaint.setAlpha(120);
            	// Unlike designs 0 to 2, the icon is scaled into a fixed 50x50 box at
            	// (160,63)-(210,113), at alpha 120.
            	cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon,new Rect(0,0,wid,hei),new Rect(160,63,210,113),cdata.bmpcopypaint);
			}
			
			float posX = 5,posY = 147;
			
			if(pref_battery && cdata.battery_level > 0){
				arcpaint.setColor(0xaafafafa);
				arcpaint.setStyle(Paint.Style.STROKE);
				arcpaint.setStrokeWidth(7);
				RectF oval = new RectF(posX,posY,posX+25,posY+25);
				cdata.bufcanvas.drawArc(oval, 0, 360, false, arcpaint);
				
				arcpaint.setColor(0xff465675);
				arcpaint.setStyle(Paint.Style.STROKE);
				arcpaint.setStrokeWidth(5);
				cdata.bufcanvas.drawArc(oval, -90, cdata.battery_level*360/100*-1, false, arcpaint);
				cdata.drawtext(cdata.bufcanvas,"Batt", (int)posX+13, (int)posY+17, 12, 0x90000000, 2, cdata.textpaint);
			}
			posX = 40;
			if(pref_signal){
				RectF oval = new RectF(posX,posY,posX+25,posY+25);
				//Signal Strength
				if( Settings.System.getInt(cdata.context.getContentResolver(),"airplane_mode_on",0) != 1 && cdata.signal_state  == cdata.SERVICE_INSERVICE){
					arcpaint.setColor(0xaafafafa);
					arcpaint.setStyle(Paint.Style.STROKE);
					arcpaint.setStrokeWidth(7);
					cdata.bufcanvas.drawArc(oval, 0, 360, false, arcpaint);
					
					arcpaint.setColor(0xff465675);
					arcpaint.setStyle(Paint.Style.STROKE);
					arcpaint.setStrokeWidth(5);
					cdata.drawtext(cdata.bufcanvas,"Sig", (int)posX+13, (int)posY+17, 12, 0x90000000, 2, cdata.textpaint);
					if(cdata.signal_level == 0){
						//No draw
					}else if(cdata.signal_level == 4){
						cdata.bufcanvas.drawArc(oval, -90, -330, false, arcpaint);
					}else if(cdata.signal_level == 3){
						cdata.bufcanvas.drawArc(oval, -90, -200, false, arcpaint);
					}else if(cdata.signal_level == 2){
						cdata.bufcanvas.drawArc(oval, -90, -120, false, arcpaint);
					}else{
						cdata.bufcanvas.drawArc(oval, -90, -50, false, arcpaint);
					}
				}
			}

			if(pref_showdate){
				cdata.formatstring(pref_date);
				// These designs put the date at x 203 and size 24 in cdata.textpaint, instead of
				// the centred caviar text used by designs 0 to 2.
				cdata.drawtext(cdata.bufcanvas,cdata.fmtstr, 203, 106, 24, 0xf09acafa, 1, cdata.textpaint);
			}
		}else if(cdata.pref_facedesign==4){
			// Same as design 3 except for the base image that init loaded.
			cdata.bufcanvas.drawBitmap(bkgbmp,new Rect(0,0,cdata.scwidth,cdata.scheight),new Rect(0,0,cdata.scwidth,cdata.scheight),null);
			cdata.drawrotate(cdata.bufcanvas, bkgbmp2, 0, 0, 176, 176, 22, 0, cdata.minute * 6, 255);
			cdata.bufcanvas.drawBitmap(bkgbmp3,new Rect(0,0,cdata.scwidth,cdata.scheight),new Rect(0,0,cdata.scwidth,cdata.scheight),null);
			
			if(pref_weather && cdata.bmp_weathericon!=null){
				int wid = cdata.bmp_weathericon.getWidth();
				int hei = cdata.bmp_weathericon.getHeight();
				cdata.bmpcopypaint.setAlpha(120);
            	cdata.bufcanvas.drawBitmap(cdata.bmp_weathericon,new Rect(0,0,wid,hei),new Rect(160,63,210,113),cdata.bmpcopypaint);
			}
			
			float posX = 5,posY = 147;
			
			if(pref_battery && cdata.battery_level > 0){
				arcpaint.setColor(0xaafafafa);
				arcpaint.setStyle(Paint.Style.STROKE);
				arcpaint.setStrokeWidth(7);
				RectF oval = new RectF(posX,posY,posX+25,posY+25);
				cdata.bufcanvas.drawArc(oval, 0, 360, false, arcpaint);
				
				arcpaint.setColor(0xff465675);
				arcpaint.setStyle(Paint.Style.STROKE);
				arcpaint.setStrokeWidth(5);
				cdata.bufcanvas.drawArc(oval, -90, cdata.battery_level*360/100*-1, false, arcpaint);
				cdata.drawtext(cdata.bufcanvas,"Batt", (int)posX+13, (int)posY+17, 12, 0x90000000, 2, cdata.textpaint);
			}
			posX = 40;
			if(pref_signal){
				RectF oval = new RectF(posX,posY,posX+25,posY+25);
				//Signal Strength
				if( Settings.System.getInt(cdata.context.getContentResolver(),"airplane_mode_on",0) != 1 && cdata.signal_state  == cdata.SERVICE_INSERVICE){
					arcpaint.setColor(0xaafafafa);
					arcpaint.setStyle(Paint.Style.STROKE);
					arcpaint.setStrokeWidth(7);
					cdata.bufcanvas.drawArc(oval, 0, 360, false, arcpaint);
					
					arcpaint.setColor(0xff465675);
					arcpaint.setStyle(Paint.Style.STROKE);
					arcpaint.setStrokeWidth(5);
					cdata.drawtext(cdata.bufcanvas,"Sig", (int)posX+13, (int)posY+17, 12, 0x90000000, 2, cdata.textpaint);
					if(cdata.signal_level == 0){
						//No draw
					}else if(cdata.signal_level == 4){
						cdata.bufcanvas.drawArc(oval, -90, -330, false, arcpaint);
					}else if(cdata.signal_level == 3){
						cdata.bufcanvas.drawArc(oval, -90, -200, false, arcpaint);
					}else if(cdata.signal_level == 2){
						cdata.bufcanvas.drawArc(oval, -90, -120, false, arcpaint);
					}else{
						cdata.bufcanvas.drawArc(oval, -90, -50, false, arcpaint);
					}
				}
			}

			if(pref_showdate){
				cdata.formatstring(pref_date);
				cdata.drawtext(cdata.bufcanvas,cdata.fmtstr, 203, 106, 24, 0xf09acafa, 1, cdata.textpaint);
			}
		}
		
		//針
		if( needle_type == 1 ){
			// CLEAR erases the digits stamped in the previous frame before the sprite is copied in
			// again.
			cvsneedle_buf.drawColor(0x00000000,PorterDuff.Mode.CLEAR);
			cvsneedle_buf.drawBitmap(bmpneedle,new Rect(0,0,needle_width*3,needle_height),new Rect(0,0,needle_width*3,needle_height),null);
			String strbuf;
			// In 12-hour mode the hour digits come from hour12; the hand angle below still uses
			// hour%12, so both modes point the hand the same way.
			if(cdata.pref_12hour){
				strbuf = String.format("%1$02d",cdata.hour12);
			}else{
				strbuf = String.format("%1$02d",cdata.hour);
			}
			// Digit coordinates are in buffer space, which spans all three strips, so each x value
			// lands in the strip that the next drawrotate cuts out by its source offset.
			cdata.drawtext_cc(cvsneedle_buf, strbuf, 27, 32, 28, needle_text_color, 1,cdata.textpaint);
			// Hour angle = hour%12*30 + minute/2. For 14:45 that is 2*30 + 22 = 82 degrees, with
			// the half degree lost to integer division. A destination x of 110 - needle_width/2
			// centres the strip on the 220 px width.
			cdata.drawrotate(cdata.bufcanvas,bmpneedle_buf,0,0,needle_width,needle_height,110-(needle_width/2),0,cdata.hour%12*30+cdata.minute/2,255);
			
			strbuf = String.format("%1$02d",cdata.minute);
			cdata.drawtext_cc(cvsneedle_buf, strbuf, 57, 6, 28, needle_text_color, 1,cdata.textpaint);
			cdata.drawrotate(cdata.bufcanvas,bmpneedle_buf,needle_width,0,needle_width,needle_height,110-(needle_width/2),0,cdata.minute*6,255);
			
			// The second hand and its digits are drawn only when screen_state is 0.
			if(cdata.screen_state == 0){
				strbuf = String.format("%1$02d",cdata.second);
				cdata.drawtext_cc(cvsneedle_buf, strbuf, 87, 13, 28, needle_text_color, 1,cdata.textpaint);
				cdata.drawrotate(cdata.bufcanvas,bmpneedle_buf,needle_width*2,0,needle_width,needle_height,110-(needle_width/2),0,cdata.second*6,255);
			}
		}else if( needle_type == 2 ){
			cvsneedle_buf.drawColor(0x00000000,PorterDuff.Mode.CLEAR);
			cvsneedle_buf.drawBitmap(bmpneedle,new Rect(0,0,needle_width*3,needle_height),new Rect(0,0,needle_width*3,needle_height),null);
			String strbuf;
			if(cdata.pref_12hour){
				strbuf = String.format("%1$02d",cdata.hour12);
			}else{
				strbuf = String.format("%1$02d",cdata.hour);
			}
			// Types 2 and 3 use cdata.drawtext with their own positions and sizes, where type 1
			// uses drawtext_cc.
			cdata.drawtext(cvsneedle_buf, strbuf, 15, 66, 21, needle_text_color, 2,cdata.textpaint);
			cdata.drawrotate(cdata.bufcanvas,bmpneedle_buf,0,0,needle_width,needle_height,110-(needle_width/2),0,cdata.hour%12*30+cdata.minute/2,255);
			
			strbuf = String.format("%1$02d",cdata.minute);
			cdata.drawtext(cvsneedle_buf, strbuf, 45, 48, 21, needle_text_color, 2,cdata.textpaint);
			cdata.drawrotate(cdata.bufcanvas,bmpneedle_buf,needle_width,0,needle_width,needle_height,110-(needle_width/2),0,cdata.minute*6,255);
			
			if(cdata.screen_state == 0){
				strbuf = String.format("%1$02d",cdata.second);
				cdata.drawtext(cvsneedle_buf, strbuf, 75, 55, 21, needle_text_color, 2,cdata.textpaint);
				cdata.drawrotate(cdata.bufcanvas,bmpneedle_buf,needle_width*2,0,needle_width,needle_height,110-(needle_width/2),0,cdata.second*6,255);
			}
		}else if( needle_type == 3 ){
			cvsneedle_buf.drawColor(0x00000000,PorterDuff.Mode.CLEAR);
			cvsneedle_buf.drawBitmap(bmpneedle,new Rect(0,0,needle_width*3,needle_height),new Rect(0,0,needle_width*3,needle_height),null);
			String strbuf;
			if(cdata.pref_12hour){
				strbuf = String.format("%1$02d",cdata.hour12);
			}else{
				strbuf = String.format("%1$02d",cdata.hour);
			}
			cdata.drawtext(cvsneedle_buf, strbuf, 22, 62, 24, needle_text_color, 2,cdata.textpaint);
			cdata.drawrotate(cdata.bufcanvas,bmpneedle_buf,0,0,needle_width,needle_height,110-(needle_width/2),0,cdata.hour%12*30+cdata.minute/2,255);
			
			strbuf = String.format("%1$02d",cdata.minute);
			cdata.drawtext(cvsneedle_buf, strbuf, 67, 44, 27, needle_text_color, 2,cdata.textpaint);
			cdata.drawrotate(cdata.bufcanvas,bmpneedle_buf,needle_width,0,needle_width,needle_height,110-(needle_width/2),0,cdata.minute*6,255);
			
			if(cdata.screen_state == 0){
				strbuf = String.format("%1$02d",cdata.second);
				cdata.drawtext(cvsneedle_buf, strbuf, 112, 37, 18, needle_text_color, 2,cdata.textpaint);
				cdata.drawrotate(cdata.bufcanvas,bmpneedle_buf,needle_width*2,0,needle_width,needle_height,110-(needle_width/2),0,cdata.second*6,255);
			}
		}else{
			// needle_type 0 rotates strips straight out of bmpneedle, without using the scratch
			// buffer.
			cdata.drawrotate(cdata.bufcanvas,bmpneedle,0,0,needle_width,needle_height,110-(needle_width/2),0,cdata.hour%12*30+cdata.minute/2,255);
			cdata.drawrotate(cdata.bufcanvas,bmpneedle,needle_width,0,needle_width,needle_height,110-(needle_width/2),0,cdata.minute*6,255);
			if(cdata.screen_state == 0){
				cdata.drawrotate(cdata.bufcanvas,bmpneedle,needle_width*2,0,needle_width,needle_height,110-(needle_width/2),0,cdata.second*6,255);
			}
		}
		
		//テキスト
		if(cdata.screen_state == 0 && (pref_optionwake==false || cdata.optionwake==true)){
			cdata.formatstring(pref_text);
			cdata.drawopaque(cdata.bufcanvas,new Rect(0,154,220,176), 160);
			cdata.drawtext(cdata.bufcanvas,cdata.fmtstr, 215, 174, 20, 0xd0000000, 1);
		}

		//ライセンス
		if(cdata.license.licensed[3] == 1){
		}else{
			cdata.drawopaque(cdata.bufcanvas,new Rect(0,120,220,142), 160);
			cdata.drawtext(cdata.bufcanvas,"No License SAMPLE", 210, 140, 20, 0xd0000000, 1);
		}
	}
	
	//マウス座標返し
	public int getMousepos(int posx, int posy){

		//上端のタップはカレンダー
		if( posy < 22 && cdata.screen_state == 0 && cdata.pref_calendar && (cdata.pref_optionwake==false || cdata.optionwake==true)){
			return POS_CAL;
		}else{
			return 0;
		}
	}
	
	//ロングプレス
	public boolean onLongpress(int position){
		// Returns false for every position.
		return false;
	}

	//プレス
	public boolean onPress(int position){
		// Stops the current request before starting the one named by the calendar package string,
		// and returns true to mark the press as handled.
		if(position == POS_CAL){	//カレンダー
			cdata.stoprequest();
			cdata.startrequest("net.syledex.android.smartwatch2.nfcalendar");
			return true;
		}else{
			return false;
		}
	}
	
	//スワイプ
	public boolean onSwipe(int dir){
		// Returns false for every direction.
		return false;
	}

	//キー入力
	public boolean onKey(int keynum){
		// Returns false for every key.
		return false;
	}

}
