/*
 * Main watch settings screen for low-power mode, its time settings and the auto-run time. Clicking
 * the low-power entry sends a registration request broadcast limited to this package;
 * NfRegistrationInformation.supportsLowPowerMode reads the same pref_lowpower key. The time
 * configuration entry opens NfPreferenceActivity_Timeconfig. Unlike the face screens, pausing here
 * reloads commondata's preferences instead of raising updateface.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class NfPreferenceActivity_Watch extends PreferenceActivity {
	
	commondata cdata = commondata.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(cdata.context == null){
			cdata.context = this;
		}

		addPreferencesFromResource(R.xml.preference_watch);
		updatesummary();
		
		// The handler returns false, so the preference's own click handling still runs alongside
		// the broadcast.
		Preference lppreference = findPreference("pref_lowpower");
		lppreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
    	        Intent intent = new Intent("com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTER_REQUEST");
    	        // Set package on intent to make it an explicit broadcast
    	        intent.setPackage(getApplicationContext().getPackageName());
    	        sendBroadcast(intent);

				return false;
			}
		});
		
		Preference tpreference = findPreference("pref_lowpower_timeconfig");
		tpreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
    	        Intent intent = new Intent(NfPreferenceActivity_Watch.this,
    	        		NfPreferenceActivity_Timeconfig.class);
    	        startActivity(intent);

				return false;
			}
		});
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
	    // Reloads the shared settings so values changed here take effect once the screen is left.
	    cdata.loadpref();
	    getPreferenceScreen().getSharedPreferences()
	            .unregisterOnSharedPreferenceChangeListener(listener);
	}
	/**
	 * Builds the summary of the auto-run time: the stored value, default "3", is matched to its
	 * entry value and the label at that index is appended; with no match the parentheses stay
	 * empty.
	 */
	private void updatesummary(){

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		try{
			String[] hkeyarray = getResources().getStringArray(R.array.pref_lowpower_autorun_time_entries);
			String[] hkeyarrayv = getResources().getStringArray(R.array.pref_lowpower_autorun_time_entryvalues);
			int intbuf = Integer.parseInt( sharedPreferences.getString("pref_lowpower_autorun_time", "3"));
			String stbuf = "";
			for(int i=0; i<hkeyarrayv.length; i++){
				if(hkeyarrayv[i].equals(Integer.toString(intbuf))){
					stbuf = hkeyarray[i];
					break;
				}
			}
			findPreference("pref_lowpower_autorun_time").setSummary(getString(R.string.pref_lowpower_autorun_time_summary) + " (" + stbuf + ")");
			}catch(ArrayIndexOutOfBoundsException e){
		}
	}

}
