/*
 * Shows a watch-side list of needle styles, one row per entry of the needle string array, each row
 * an image drawn by the shared commondata singleton and sent as PNG bytes. On resume it shows the
 * list layout, sends the row count and scrolls to the stored "pref_type4_needle" choice. When the
 * host requests a row, createControlListItem draws it and encodes it. Clicking a row saves its
 * position as the new choice and restarts through cdata.stoprequest then startrequest, as
 * releasing key 7 also does.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.io.ByteArrayOutputStream;

public class nfv_needlelist extends ManagedControlExtension {
	/**
	 * Shared singleton; the constructor gives it the context and initializes it before any other
	 * method here uses it.
	 */
	commondata cdata = commondata.getInstance();
	String hkeyarray[];
	int maxitem;
	int mouse_pos=0;
	private static final int POS_INVALID = 99;
	private boolean skiprelease;
	int prevcount;

	

	public nfv_needlelist(Context context, String hostAppPackageName,
			ControlManagerSmartWatch2 controlManager, Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
		cdata.context=context;
		cdata.initall(context.getResources());
		prevcount = -1;

	}

	@Override
	public void onResume() {
		System.gc();
	
			showLayout(R.layout.lay_needlelist, null);
			
		

		// Must be loaded before rows are requested, because createControlListItem indexes it by
		// position and maxitem caps those requests.
		hkeyarray = (cdata.context.getResources().getStringArray(R.array.pref_type4_needle_entries));
		int count = hkeyarray.length;
		maxitem = count;

		sendListCount(R.id.listView, maxitem);
		updateDisplay();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(cdata.context);
		// The choice is stored as a string, so a non-numeric value makes parseInt throw; for
		// example, "0" scrolls to row 0, "-1" is raised to 0 and "2" scrolls to row 2.
		int intbuf = Integer.parseInt(settings.getString("pref_type4_needle", "2"));
		if(intbuf<=1){
			sendListPosition(R.id.listView, Math.max(0, intbuf));
		}else{
			sendListPosition(R.id.listView, intbuf);
		}


	}

	@Override
	public void onPause() {

		super.onPause();
	}

	
	@Override
	public void onRequestListItem(int layoutReference, int listItemPosition) {
	
		// A value of -1 marks no valid layout or row, and positions at or past maxitem get no
		// reply.
		if (layoutReference != -1 && listItemPosition!= -1) {
				if (layoutReference == R.id.listView && listItemPosition < maxitem) {
					ControlListItem item = createControlListItem(listItemPosition);
					if (item != null) {	sendListItem(item);}
				}
			}
	}
	
	@Override
	public void onTouch(ControlTouchEvent event) {
		super.onTouch(event);
		if (event.getAction() != 0 && event.getAction() != 1) {
			event.getAction();
		}
	}
	public int getMousepos(int posx,int posy){
		
		return POS_INVALID;
	}
	@Override
	public void onSwipe(int direction) {
		switch(direction) {
		default:
			return;
		}
	}
	@Override
	public void onKey(int action, int keyCode, long timeStamp) {
		// key released on the option key (7): restart the watch face
		if (action == 1 && keyCode == 7) {
			cdata.stoprequest();
			cdata.startrequest(cdata.context.getApplicationContext().getPackageName());
			cdata.keyprocessed = true;
		}
		cdata.keyprocessed = false;

	}

	@Override
	public void onListItemSelected(ControlListItem listItem) {
		super.onListItemSelected(listItem);
	}

	@Override
	public void onListItemClick(ControlListItem listItem, int clickType,
			int itemLayoutReference) {

		// Only click type 0 saves; the saved value is the same index that drew the row, so the
		// next resume scrolls back to it.
		if (clickType == 0) {

			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(cdata.context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("pref_type4_needle", Integer.toString(listItem.listItemPosition));
			// commit writes synchronously, so the value is stored before the restart requests
			// below.
			editor.commit();
				
			cdata.stoprequest();
			cdata.startrequest(cdata.context.getApplicationContext().getPackageName());
			}
	}

	

	
	protected ControlListItem createControlListItem(int position) {
		ControlListItem item = new ControlListItem();
		item.layoutReference = R.id.listView;
		item.dataXmlLayout = R.layout.lay_42px_item_sp;
		// Id and position are both the array index, and onListItemClick saves listItemPosition as
		// the preference.
		item.listItemId = position;
		item.listItemPosition = position;

		// Set the data for the different layout elements
		Bundle itemData;

		itemData = new Bundle();
		itemData.putInt("layout_reference",
				R.id.imagebody);
		try{
			// drawNeedleitem fills the shared bufbmp42px, so it is encoded right away, before
			// another row draws into it.
			cdata.drawNeedleitem(position,hkeyarray[position]);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			cdata.bufbmp42px.compress(Bitmap.CompressFormat.PNG,100, bos);
			itemData.putByteArray("data", bos.toByteArray());
			System.gc();
			}catch(OutOfMemoryError e) {

            }
		
		item.layoutData = new Bundle[1];
		item.layoutData[0] = itemData;

		return item;
	}
	
	public void updateDisplay() {
	
	}
	
	private void vibrate(int number)
	{
		// Vibrates only if the preference is on and the device has a vibrator, using 10 on and 100
		// off, repeated number times.
		if (cdata.pref_vibration && hasVibrator()) {			
			int on = 10;
			int off = 100;
			startVibrator(on, off, number);			
		}  
	}
}
