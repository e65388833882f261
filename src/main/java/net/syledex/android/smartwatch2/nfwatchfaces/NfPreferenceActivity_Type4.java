/*
 * Shows the type 4 watch face settings and keeps the summary of the needle choice showing its
 * current label. The change listener is registered in onResume and removed in onPause, and every
 * pause raises the shared commondata.updateface flag.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class NfPreferenceActivity_Type4 extends PreferenceActivity {
	
	commondata cdata = commondata.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps a shared context that is already set, filling it only when it is null.
		if(cdata.context == null){
			cdata.context = this;
		}

		addPreferencesFromResource(R.xml.preference_type4);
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
	    cdata.updateface = true;
	    getPreferenceScreen().getSharedPreferences()
	            .unregisterOnSharedPreferenceChangeListener(listener);
	}
	/**
	 * Looks up the stored needle value, default "2", among the entry values and appends the label
	 * at the same index; e.g. a value found at index 1 shows the label at index 1. With no match
	 * the parentheses stay empty, and an index error from arrays of different lengths is ignored.
	 */
	private void updatesummary(){

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		try{
			String[] hkeyarray = getResources().getStringArray(R.array.pref_type4_needle_entries);
			String[] hkeyarrayv = getResources().getStringArray(R.array.pref_type4_needle_entryvalues);
			int intbuf = Integer.parseInt( sharedPreferences.getString("pref_type4_needle", "2"));
			String stbuf = "";
			for(int i=0; i<hkeyarrayv.length; i++){
				if(hkeyarrayv[i].equals(Integer.toString(intbuf))){
					stbuf = hkeyarray[i];
					break;
				}
			}
			findPreference("pref_type4_needle").setSummary(getString(R.string.pref_type4_needle_summary) + " (" + stbuf + ")");
			}catch(ArrayIndexOutOfBoundsException e){
		}
	}

}
