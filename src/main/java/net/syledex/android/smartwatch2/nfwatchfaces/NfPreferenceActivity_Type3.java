/*
 * Shows the type 3 watch face settings from preference_type3 with no extra handling. Like the
 * other settings screens, it listens for preference changes while visible and raises the shared
 * updateface flag when paused. Its updatesummary has no body, so the listener changes nothing on
 * screen.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class NfPreferenceActivity_Type3 extends PreferenceActivity {
	
	commondata cdata = commondata.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(cdata.context == null){
			cdata.context = this;
		}

		addPreferencesFromResource(R.xml.preference_type3);
		updatesummary();
	}
	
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
	    // Set on each pause so the face picks up any changed settings.
	    cdata.updateface = true;
	    getPreferenceScreen().getSharedPreferences()
	            .unregisterOnSharedPreferenceChangeListener(listener);
	}
	private void updatesummary(){


	}

}
