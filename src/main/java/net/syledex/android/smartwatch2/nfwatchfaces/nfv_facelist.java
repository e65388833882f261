/*
 * Watch control screen that lists every face design so one can be picked. onResume shows the list
 * layout, sets the item count from cdata.totaldesigns and scrolls to the current selection. The
 * host then calls onRequestListItem for each visible row, which cdata.drawFaceitem renders into
 * bufbmp42px before it is sent as PNG data. A short click hands the position to
 * cdata.selectFaceitem and restarts the extension; releasing key code 7 also restarts it.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.io.ByteArrayOutputStream;

public class nfv_facelist extends ManagedControlExtension {

    commondata cdata;
    int mouse_pos;
    private boolean skiprelease;

    int prevcount;
    int maxitem;

    private static final int POS_INVALID=99;

    public nfv_facelist(final Context context, final String hostAppPackageName,
                        final ControlManagerSmartWatch2 controlManager,
                        final Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
        mouse_pos=0;

        cdata=commondata.getInstance();
        cdata.context=context;
        // initall loads the shared resources that drawFaceitem needs later.
        cdata.initall(context.getResources());

        prevcount=-1;
    }

    //Main operation
    @Override
    public void onResume() {
        System.gc();

        showLayout(R.layout.lay_facelist, null);

        sendImage(R.id.root_image, R.drawable.bkg);

        //Set items
        int count=cdata.totaldesigns;
        // maxitem bounds onRequestListItem, so requests past the count sent here are dropped.
        maxitem=count;
        sendListCount(R.id.listView, count);

        updateDisplay();

        // Types 0 and 1 use the design index directly, clamped at 0. Later types add that type's
        // first row from typepages. For example, type 2 with typepages[0] equal to 5 and design 2
        // scrolls to row 7.
        if(cdata.pref_facetype<=1)
            sendListPosition(R.id.listView,Math.max(0,cdata.pref_facedesign));
        else
            sendListPosition(R.id.listView,cdata.typepages[cdata.pref_facetype-2]+cdata.pref_facedesign);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestListItem(int layoutReference, int listItemPosition) {
        // The host can report -1 for layout or position; such requests get no item.
        if (layoutReference != -1 && listItemPosition != -1) {
            if (layoutReference == R.id.listView && listItemPosition<maxitem) {
                ControlListItem item = createControlListItem(listItemPosition);
                if (item != null)
                    sendListItem(item);
            }
        }
    }

    @Override
    public  void onTouch(final ControlTouchEvent event) {
        super.onTouch(event);
    }

    public int getMousepos(int posx, int posy) {
        return POS_INVALID;
    }

    //Notimplemented
    @Override
    public  void onSwipe(final int direction) {
    }

    //Physical Key Operation
    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        //Key release
        if (action==1) {
            // Only release events count: key code 8 does nothing and code 7 restarts the
            // extension.
            if(keyCode!=8) {
                if(keyCode==7) {
                    cdata.stoprequest();
                    cdata.startrequest(cdata.context.getApplicationContext().getPackageName());
                    cdata.keyprocessed = true;
                }
            }
        }

        // This runs on every call, so the true set above lasts only until the method returns.
        cdata.keyprocessed=false;
    }

    @Override
    public void onListItemSelected(ControlListItem listItem) {
        super.onListItemSelected(listItem);
    }

    @Override
    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference){
        //Short click
        if (clickType == 0) {
            // clickType 0 is the short click; other click types are ignored.
            cdata.selectFaceitem(listItem.listItemPosition);
            cdata.stoprequest();
            cdata.startrequest(cdata.context.getApplicationContext().getPackageName());
        }
    }

    public void updateDisplay(){
    }

    private void vibrate( int repeat) {
        // Vibrates only when the preference is on and the device has a vibrator.
        if(cdata.pref_vibration) {
            if(hasVibrator())
                startVibrator(10,100,repeat);
        }
    }

    protected ControlListItem createControlListItem(int position) {
        ControlListItem listItem = new ControlListItem();
        listItem.layoutReference = R.id.listView;
        listItem.dataXmlLayout = R.layout.lay_42px_item_sp;
        listItem.listItemId=position;
        listItem.listItemPosition = position;

        Bundle item = new Bundle();
        item.putInt("layout_reference", R.id.imagebody);


        // Each row is redrawn into the shared 42 px bitmap and PNG-compressed, which is lossless,
        // so the quality value 100 has no effect. If memory runs out, the bundle lacks "data" and
        // the row is sent without an image.
        try {
            cdata.drawFaceitem(position);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            cdata.bufbmp42px.compress(Bitmap.CompressFormat.PNG, 100, bos);
            item.putByteArray("data", bos.toByteArray());
            System.gc();
        }
        catch(OutOfMemoryError e)
        {
        }


        listItem.layoutData = new Bundle[1];
        listItem.layoutData[0] = item;
        return listItem;
    }


}
