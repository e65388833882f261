/*
 * Activity that shows a preview image named by the "filename" intent extra. Nfwf_Type2.loadpreview
 * loads it, and the resulting bmp_preview is put into the layout_base ImageView only when loading
 * reports success.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

public class imagepreview extends Activity {
    commondata cdata;

    Nfwf_Type2 nfwf_type2;
    public imagepreview(){
        cdata = commondata.getInstance();
        nfwf_type2 = new Nfwf_Type2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.imagepreview);

        String filename=getIntent().getStringExtra("filename");

        // On a false result, the layout stays as inflated, with no bitmap set.
        if(nfwf_type2.loadpreview(this, filename)){
            ImageView iview=(ImageView)findViewById(R.id.layout_base);

            iview.setImageBitmap(nfwf_type2.bmp_preview);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

}
