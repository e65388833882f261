/*
 * Lets the user build a list of background images for a watch face. Each image is picked from the
 * gallery, scaled and cropped onto a bitmap, saved as a PNG in app storage and then recorded in
 * the Nfwf_Type2 preferences. onCreate loads those preferences before building the list and the
 * summary, because both read them. Each list row opens a dialog to preview or remove its image,
 * and each change is saved and raises the shared commondata.updateface flag. A shared-preference
 * listener, active between onResume and onPause, keeps the refresh-interval summary current.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class NfPreferenceActivity_Type2 extends PreferenceActivity {
	
	/**
	 * Request code that onActivityResult checks to recognise the gallery pick.
	 */
	private static final int ID_IMAGE_GALLERY = 1;
	
	commondata cdata = commondata.getInstance();
	Nfwf_Type2 nfwf_type2 = new Nfwf_Type2();
	/**
	 * Index of the row last clicked; the row listener sets it and the dialog callback it opens
	 * reads it.
	 */
	int selindex;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The shared context is filled only when it is still null, so a context set earlier stays.
		if(cdata.context == null){
			cdata.context = this;
		}

		addPreferencesFromResource(R.xml.preference_type2);
		// Must run before updateimagelist, which reads pref_imagenum and the file names that
		// loadpref fills in.
		nfwf_type2.loadpref(this);
		updateimagelist();
		updatesummary();
	    
		
		Preference lppreference = findPreference("pref_addimage");
		lppreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// When pref_imagenum is at or above pref_maximage, no picker starts; e.g. with a
				// limit of 5 and 5 images stored, only the toast appears.
				if(nfwf_type2.pref_imagenum >= nfwf_type2.pref_maximage){
					cdata.toast(NfPreferenceActivity_Type2.this, "Max Images Selected");
					return false;
				}
				Intent photoPickerIntent;
				photoPickerIntent = new Intent(android.content.Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, ID_IMAGE_GALLERY);
				
				return false;
			}
		});		
		
	}

	/**
	 * Rebuilds the image category from scratch: removeAll, then one row per stored image, so
	 * calling it after any add or remove keeps rows and indexes in step. It returns quietly when
	 * the category is absent.
	 */
	@SuppressWarnings("deprecation")
	public void updateimagelist(){
		
	    PreferenceCategory pref_catcal = (PreferenceCategory) findPreference("cat_images");
	    if(pref_catcal == null){
	    	return;
	    }
	    pref_catcal.removeAll();
	    
		for(int i=0; i<nfwf_type2.pref_imagenum; i++){
			Preference usef = new Preference(NfPreferenceActivity_Type2.this);
		    // The key holds the image index as text ("0", "1", ...), which the click listener
		    // parses back into selindex.
		    usef.setKey(""+ i);			    
		    // Titles count from 1, so index 0 shows as "1:" followed by its file name.
		    usef.setTitle(i+1 + ":" + nfwf_type2.pref_imagefile[i]);		    
		    pref_catcal.addPreference(usef);
		    usef.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					
			    	selindex = Integer.parseInt(preference.getKey());
					final String[] items = {getString(R.string.pref_type2_image_preview),getString(R.string.pref_type2_image_remove)};
			    	new AlertDialog.Builder(NfPreferenceActivity_Type2.this).setTitle("Image")
						.setItems(items, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch(which){
								case 0:	//preview
									Intent intent = new Intent(NfPreferenceActivity_Type2.this, imagepreview.class);
									// Preview passes the pref_imagelist entry at selindex under
									// the "filename" extra.
									intent.putExtra("filename", nfwf_type2.pref_imagelist[selindex]);
									startActivity(intent);
									break;
								case 1:
									// Removal saves the preferences at once, flags the face for
									// redraw and rebuilds the rows so their keys follow the new
									// image count.
									nfwf_type2.removeimage(selindex);
									nfwf_type2.savepref(NfPreferenceActivity_Type2.this);
									cdata.updateface = true;
									updateimagelist();
									break;
								default:
									break;
								}
							}}).show();
					return false;
				}
			    	
			    });
		    
		}		
	    
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);	
		
		// Only the gallery request with RESULT_OK is handled; a cancelled pick changes nothing.
		if (requestCode == ID_IMAGE_GALLERY)
		{
			if (resultCode == RESULT_OK) {
				// 選択した画像からURIを取得
				Uri uri = data.getData();
				
				if(!fetchbackground(uri)){
					cdata.toast(this, "Image Load Error");
				}
				// The list is rebuilt even after a failed load, in which case it shows the same
				// images as before.
				updateimagelist();
			}
		}
	}

	/**
	 * Content URIs are resolved through the "_data" column. Other schemes, and content URIs whose
	 * provider gives no such column, no row or no cursor, use the URI path as is.
	 */
	public String uritofilename(Uri uri){
	    String filePath;
	    // filePath starts as the URI path, so every failed lookup below falls back to it.
	    if (uri != null && "content".equals(uri.getScheme())) {
	        filePath = uri.getPath();
	        Cursor cursor = null;
	        try {
	            cursor = getContentResolver().query(uri, new String[] {"_data"}, null, null, null);
	            // Index 0 confirms the cursor returned the requested _data column; a null value
	            // there keeps the fallback.
	            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex("_data") == 0
	                    && cursor.getString(0) != null) {
	                filePath = cursor.getString(0);
	            }
	        } catch (IllegalArgumentException | SQLiteException e) {
	            // The provider refuses the column it does not have.
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
	    } else {
	        filePath = uri.getPath();
	    }
	    return filePath;
	}
	/**
	 * Decodes the picked image, fits it into a 220 by 176 area, saves it as a PNG and records it.
	 * Returns false on any load, decode or write failure, and true once the image is added and the
	 * preferences are saved.
	 */
	public boolean fetchbackground(Uri uri){
		Bitmap backgroundbmp = null;
		// Makes up to five decode attempts: the first at full size, later ones with inSampleSize 1
		// to 4. An OutOfMemoryError moves on to the next attempt.
		for(int i=0; i<5; i++){
			InputStream imageStream = null;
			try {
				boolean loaded = false;
				if(i==0){
					imageStream = getContentResolver().openInputStream(uri);
					backgroundbmp = BitmapFactory.decodeStream(imageStream);
					imageStream.close();
					loaded = true;
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
			        options.inJustDecodeBounds = false;
			        options.inSampleSize = i;
					imageStream = getContentResolver().openInputStream(uri);
					backgroundbmp = BitmapFactory.decodeStream(imageStream, null, options);
					imageStream.close();
					loaded = true;
				}
				// An attempt that ends without an exception stops the loop, even when decoding
				// gave null; the null check further down handles that case.
				if(loaded == true){
					break;
				}
			} catch(OutOfMemoryError e){
				// The stream of the failed attempt is closed before the next one opens another.
				try {
					if(imageStream != null){
						imageStream.close();
					}
				} catch (IOException ce) {
				}
				// Only the fifth attempt gives up; earlier ones fall through and retry with a
				// larger sample size.
				if(i == 4){
					return false;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
        Paint dpaint = new Paint();
        dpaint.setAntiAlias(true);
        dpaint.setFilterBitmap(true);
        dpaint.setDither(true);
        
        Bitmap localbuffer = Bitmap.createBitmap(cdata.scwidth, cdata.scheight, Bitmap.Config.ARGB_8888);
        Canvas localcanvas = new Canvas(localbuffer);
		if(backgroundbmp == null){
			return false;
		}

	    // Compares the width and height scale factors against 220x176 to choose the side that
	    // fills exactly, cropping the other. Example: a 440x176 image gives 2 against 1, so the
	    // height scales to 176, newwidth is 440 and the destination runs from -110 to 330, cutting
	    // 110 pixels from each side.
	    if((float)backgroundbmp.getWidth()/220 > (float)backgroundbmp.getHeight()/176){
	    	float ratio = (float)backgroundbmp.getHeight()/176;
	    	int newwidth = (int)(backgroundbmp.getWidth()/ratio);
	        localcanvas.drawBitmap(backgroundbmp, 
	        		new Rect(0,0,backgroundbmp.getWidth(),backgroundbmp.getHeight()), 
	        		new Rect(0 - (newwidth - 220)/2, 0, 0 - (newwidth - 220)/2 + newwidth, 176), dpaint);
	        
	    } else {
	    	// Otherwise the width fills 220; e.g. a 220x352 image gives ratio 1, newheight 352 and
	    	// a destination from -88 to 264 vertically.
	    	float ratio = (float)backgroundbmp.getWidth()/220;
	    	int newheight = (int)(backgroundbmp.getHeight()/ratio);
	        localcanvas.drawBitmap(backgroundbmp, 
	        		new Rect(0,0,backgroundbmp.getWidth(),backgroundbmp.getHeight()), 
	        		new Rect(0, 0 - (newheight - 176)/2, 220, 0 - (newheight - 176)/2 + newheight), dpaint);
	    }
	    
    	Calendar cal = Calendar.getInstance();
        // The file name is built from the current time fields, each zero-padded; the month is the
        // zero-based value that Calendar returns.
        String fname = String.format("%1$04d%2$02d%3$02d_%4$02d%5$02d%6$02d",
        		cal.get(Calendar.YEAR),
        		cal.get(Calendar.MONTH),
        		cal.get(Calendar.DAY_OF_MONTH),
        		cal.get(Calendar.HOUR_OF_DAY),
        		cal.get(Calendar.MINUTE),
        		cal.get(Calendar.SECOND));

        // The PNG is saved in the app's private files directory with a "type2_" prefix and a
        // ".png" suffix.
        String localfilename = getFilesDir().getPath() +"/type2_"+ fname +".png";
        try {
			FileOutputStream fos = new FileOutputStream(localfilename);
			if(fos != null){
			localbuffer.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			}
        } catch (FileNotFoundException e) {
        	return false;
        } catch (IOException e) {
        	return false;
        }
        
        // The image is recorded only after the PNG is written, using the resolved source path and
        // the time-based name.
        nfwf_type2.addimage(uritofilename(uri), fname);
        nfwf_type2.savepref(this);
        cdata.updateface = true;
        return true;
	}
	
    /**
     * Registered in onResume and unregistered in onPause, so the summary refreshes only while the
     * screen is shown.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener
	        = new SharedPreferences.OnSharedPreferenceChangeListener() {
	    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    	updatesummary();
	    }
	};
	@Override
	protected void onResume() {
	    super.onResume();
	    getPreferenceScreen().getSharedPreferences()
	            .registerOnSharedPreferenceChangeListener(listener);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    // Raises the shared flag on every pause so the face is redrawn with whatever changed on
	    // this screen.
	    cdata.updateface = true;
	    getPreferenceScreen().getSharedPreferences()
	            .unregisterOnSharedPreferenceChangeListener(listener);
	}
	/**
	 * Shows the label of the chosen refresh interval in its summary. The stored value, default
	 * "60", is parsed and matched against the entry values, and the label at the same index is
	 * appended in parentheses; with no match the parentheses stay empty. An
	 * ArrayIndexOutOfBoundsException from a labels array shorter than the values array is
	 * swallowed, leaving the summary unchanged.
	 */
	private void updatesummary(){

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		try{
			String[] hkeyarray = getResources().getStringArray(R.array.pref_type2_refresh_entries);
			String[] hkeyarrayv = getResources().getStringArray(R.array.pref_type2_refresh_entryvalues);
			int intbuf = Integer.parseInt( sharedPreferences.getString("pref_type2_refresh", "60"));
			String stbuf = "";
			for(int i=0; i<hkeyarrayv.length; i++){
				if(hkeyarrayv[i].equals(Integer.toString(intbuf))){
					stbuf = hkeyarray[i];
					break;
				}
			}
			findPreference("pref_type2_refresh").setSummary(getString(R.string.pref_type2_refresh_summary) + " (" + stbuf + ")");
			}catch(ArrayIndexOutOfBoundsException e){
		}
	}

}
