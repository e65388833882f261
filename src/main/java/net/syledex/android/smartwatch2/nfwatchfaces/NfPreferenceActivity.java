/*
 * Main settings screen. It fills the shared commondata object's context and settings if they are
 * missing, inflates the preference XML, and wires each entry either to a sub-screen activity or to
 * a read-me dialog. updatesummary writes the chosen time and weather interval labels into their
 * summaries, once in onCreate and again on any preference change. That listener is registered only
 * between onResume and onPause. The read-me dialog appends the weather status and last update time
 * held in commondata.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.format.Time;

public class NfPreferenceActivity extends PreferenceActivity
{
	commondata cdata = commondata.getInstance();
	
	private static final int DIALOG_READ_ME = 1;

	//OnSharedPreferenceChangeListener
	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			// Any key change rebuilds both interval summaries, because updatesummary ignores which
			// key changed.
			updatesummary();
		}
	};

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// Only the first screen to run stores itself here, so an existing context in commondata is
		// never replaced.
		if( cdata.context == null )
			cdata.context = this;

		// Settings are loaded before the preference XML is inflated, and only while commondata
		// reports it is not initialized.
		if( cdata.initialized == false )
			cdata.loadpref();
		
		addPreferencesFromResource( R.xml.preference );
		
		updatesummary();
		
		//On Click Listener
		Preference lppreference = findPreference( "pref_lowpowermode" );
		// The sub-screen is started, then false is returned, telling the framework the click was
		// not consumed; the type and license entries below follow the same pattern.
		lppreference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				Intent intent = new Intent( NfPreferenceActivity.this, NfPreferenceActivity_Watch.class );
				startActivity( intent );
				
				return false;
			}
			
		});
		
		Preference preference;
		preference = findPreference( "pref_type1" );
		preference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				Intent intent = new Intent( NfPreferenceActivity.this, NfPreferenceActivity_Type1.class );
				startActivity( intent );
				
				return false;
			}
			
		});
		preference = findPreference( "pref_type2" );
		preference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				Intent intent = new Intent( NfPreferenceActivity.this, NfPreferenceActivity_Type2.class );
				startActivity( intent );
				
				return false;
			}
			
		});
		preference = findPreference( "pref_type3" );
		preference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				Intent intent = new Intent( NfPreferenceActivity.this, NfPreferenceActivity_Type3.class );
				startActivity( intent );
				
				return false;
			}
			
		});
		preference = findPreference( "pref_type4" );
		preference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				Intent intent = new Intent( NfPreferenceActivity.this, NfPreferenceActivity_Type4.class );
				startActivity( intent );
				
				return false;
			}
			
		});
		
		preference = findPreference( "pref_license" );
		preference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				Intent intent = new Intent( NfPreferenceActivity.this, NfPreferenceActivity_License.class );
				startActivity( intent );
				
				return false;
			}
			
		});
		
		// This entry's key comes from a string resource rather than a literal, so that resource
		// must match the key used in the preference XML or findPreference finds nothing.
		preference = findPreference( getText(R.string.preference_option_read_me) );
		preference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				// showDialog builds the dialog through onCreateDialog the first time and reuses it
				// afterwards, so its message reflects the weather state at first creation;
				// returning true marks the click as handled.
				showDialog( DIALOG_READ_ME );
				
				return true;
			}
			
		});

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
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener( listener );
	}

	/**
	 * Maps each stored interval value to its display label by position, since the entries and
	 * entryvalues arrays are parallel: the label at index i belongs to value i.
	 */
	private void updatesummary()
	{
		SharedPreferences dpref = PreferenceManager.getDefaultSharedPreferences( this );
		
		// An ArrayIndexOutOfBoundsException, as when an entries array is shorter than its
		// entryvalues array, is swallowed, so any summary not yet written keeps its old text.
		try
		{
			String hkeyarray[];
			String hkeyarrayv[];
			int intbuf;
			String stbuf;
			int i;
	
			hkeyarray = getResources().getStringArray( R.array.pref_interval_time_entries );
			hkeyarrayv = getResources().getStringArray( R.array.pref_interval_time_entryvalues );
			// Example: stored "60" parses to 60 and Integer.toString gives "60"; if entryvalues[2]
			// is "60", entries[2] becomes the label. Parsing then reformatting also lets a stored
			// "060" match "60".
			intbuf = Integer.parseInt( dpref.getString( "pref_interval_time", "60" ) );
			// Stays empty when no value matches, which gives a summary ending in " ()".
			stbuf = "";
			for( i=0; i<hkeyarrayv.length; i++ )
			{
				if( hkeyarrayv[i].equals( Integer.toString(intbuf) ) )
				{
					stbuf = hkeyarray[i];
					break;
				}
			}
			findPreference( "pref_interval_time" ).setSummary(
				getString(R.string.pref_interval_time_summary)
					+ " (" + stbuf + ")" );
			
			hkeyarray = getResources().getStringArray( R.array.pref_interval_weather_entries );
			hkeyarrayv = getResources().getStringArray( R.array.pref_interval_weather_entryvalues );
			intbuf = Integer.parseInt( dpref.getString( "pref_interval_weather", "30" ) );
			stbuf = "";
			for( i=0; i<hkeyarrayv.length; i++ )
			{
				if( hkeyarrayv[i].equals( Integer.toString(intbuf) ) )
				{
					stbuf = hkeyarray[i];
					break;
				}
			}
			findPreference( "pref_interval_weather" ).setSummary(
				getString(R.string.pref_interval_weather_summary)
					+ " (" + stbuf + ")" );
		}
		catch( ArrayIndexOutOfBoundsException e )
		{
		}
		
	}
	

	
	@Override
	protected Dialog onCreateDialog( int id )
	{
		// Unknown ids return null.
		Dialog dialog = null;
		switch( id )
		{
			case DIALOG_READ_ME:
				dialog = createReadMeDialog();
				break;

			default:
				// DO NOTHING
				break;
		}
	
		return dialog;
	}
	
	private Dialog createReadMeDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		String msgstr;
		
		//Not updated yet
		Time tmpetime = new Time();
		String updstr = "N/A";

		// Values of 1000 or less count as never updated and keep the text N/A.
		if( cdata.weather_lastupdate > 1000 )
		{
			tmpetime.set(cdata.weather_lastupdate);
			// Time.month counts from 0, hence the +1; the format turns 9:05 into " 09:05", so the
			// time follows the date after two spaces.
			updstr = cdata.formatYMD( tmpetime.year, tmpetime.month+1, tmpetime.monthDay ) + " "
					+ String.format(" %1$02d:%2$02d",
						tmpetime.hour,
						tmpetime.minute );
		}

		msgstr = getString(R.string.preference_option_read_me_txt)
			+ "\n\nWeather Status: " + cdata.weather_status + "\nupdated " + updstr;

		builder.setMessage( msgstr )
   			.setTitle( R.string.preference_option_read_me )
   			.setIcon( android.R.drawable.ic_dialog_info )
   			.setPositiveButton( android.R.string.ok , new DialogInterface.OnClickListener()
   			{
	           	public void onClick( DialogInterface dialog, int id )
	           	{
	           		dialog.cancel();
	           	}
   			});
		
		return builder.create();
	}
	

}
