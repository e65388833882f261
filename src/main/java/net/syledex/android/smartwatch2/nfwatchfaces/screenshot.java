/*
 * Shows the bitmap held in commondata.temp_scrbmp in an ImageView filling the layout; onCreate
 * reads the field only once, so it must be set before this activity starts.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

public class screenshot extends Activity {
	commondata cdata = commondata.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenshot);
		ImageView iview = (ImageView) findViewById(R.id.layout_base);
		iview.setImageBitmap(cdata.temp_scrbmp);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
}
