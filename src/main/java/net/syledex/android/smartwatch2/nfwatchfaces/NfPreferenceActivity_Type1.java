/*
 * Settings screen for the first watch face type: it inflates its own preference XML and listens
 * for preference changes while resumed. Each pause sets cdata.updateface to true, whether or not
 * anything changed. updatesummary is empty, so neither the listener nor the call in onCreate has
 * any visible effect.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class NfPreferenceActivity_Type1 extends PreferenceActivity
{
	commondata cdata = commondata.getInstance();

	//OnSharedPreferenceChangeListener
	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener()
{
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		updatesummary();
	}
};

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		if( cdata.context == null )
			cdata.context = this;
		
		addPreferencesFromResource( R.xml.preference_type1 );

		updatesummary();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener( listener );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		cdata.updateface = true;
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener( listener );
	}


	private void updatesummary()
	{
	}
	
}
