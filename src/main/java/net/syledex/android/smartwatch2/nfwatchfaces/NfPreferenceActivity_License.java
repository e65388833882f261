/*
 * License screen that shows a price or owned status for the paid watch face types and starts
 * Google Play in-app purchases for them. onCreate sizes the price and purchased arrays by
 * cdata.typenum, fills placeholders and binds to the Play billing service. Once connected, product
 * details are fetched first and owned purchases second, so an owned item's price text is
 * overwritten by the purchased label. Purchase results return through onActivityResult, and every
 * path that changes purchased flags also calls updatesummary and license_update, which copies the
 * flags into cdata.license and saves them. Indices 1 to 3 stand for watchface_type2 to
 * watchface_type4.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NfPreferenceActivity_License extends PreferenceActivity
{
	commondata cdata = commondata.getInstance();

	//GooglePlay Requester
    public static final Integer BILLING_RESPONSE_RESULT_OK = 0;
    public static final Integer BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final Integer BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final Integer BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final Integer BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final Integer BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final Integer BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final Integer BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // The billing service
    private IInAppBillingService billingService = null;
    /**
     * Kept so onDestroy can unbind; stays null if license_bind never ran.
     */
    private ServiceConnection serviceConnection = null;

    /**
     * Summary text per watch face type, index i being type i+1; index 0 is never filled from
     * product details.
     */
    public String[] price;
    /**
     * Owned flags with the same indexing; a true entry makes the matching click handler skip the
     * purchase flow.
     */
    public boolean[] purchased;
    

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

		// Called on every create, unlike loadpref in the main screen, which is guarded by an
		// initialized flag.
		cdata.init_license(this);
		
		addPreferencesFromResource( R.xml.preference_license );
		
		// cdata.typenum must be at least 4, because indices 1 to 3 are read by updatesummary and
		// by the click handlers.
		price = new String[cdata.typenum];
		purchased = new boolean[cdata.typenum];
		
		for( int i = 0; i < cdata.typenum; i++ )
		{
			// Shown until the billing service answers; the updatesummary call below displays it at
			// once.
			price[i] = "(Updating...)";
		}

		
		//License Information and Price Information
		license_bind();

		// Runs before the binding completes, since bindService returns immediately and the
		// connection callback comes later.
		updatesummary();
		

		//On Click Listener
		Preference lppreference;
		
		lppreference = findPreference( "pref_lic_type2" );
		lppreference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				// billingService is null before the connection arrives and after a disconnect; a
				// type already owned does nothing on click.
				if( billingService == null )
				{
					cdata.toast( NfPreferenceActivity_License.this, "No Server Connection..." );
				}
				else if( purchased[1] == false )
				{
					license_purchase( "watchface_type2" );
				}

				return false;
			}
			
		});
		
		Preference preference;
		preference = findPreference( "pref_lic_type3" );
		preference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				if( billingService == null )
				{
					cdata.toast( NfPreferenceActivity_License.this, "No Server Connection..." );
				}
				else if( purchased[2] == false )
				{
					license_purchase( "watchface_type3" );
				}

				return false;
			}
			
		});
		preference = findPreference( "pref_lic_type4" );
		preference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick( Preference preference )
			{
				if( billingService == null )
				{
					cdata.toast( NfPreferenceActivity_License.this, "No Server Connection..." );
				}
				else if( purchased[3] == false )
				{
					license_purchase( "watchface_type4" );
				}

				return false;
			}
			
		});
	}
	
	public void license_bind()
	{
		// The callbacks fill billingService; the bind below names the Play Store package so the
		// service intent has an explicit target, which newer Android versions require for binding.
		serviceConnection = new ServiceConnection()
		{
            @Override
			public void onServiceConnected(
				ComponentName paramComponentName,
				IBinder paramIBinder )
            {
            	// The two queries run in this order so the purchased label set by the second
            	// replaces the price set by the first.
            	billingService = IInAppBillingService.Stub.asInterface( paramIBinder );
            	license_getproductinfo();
            	license_getlicenseinfo();
            }

            @Override
            public void onServiceDisconnected(ComponentName paramComponentName)
			{
            	// Clearing it makes the click handlers report no connection instead of calling a
            	// dead service.
            	billingService = null;
			}
		};
	    
        // let's start the connection
      	bindService( 
      		new Intent( "com.android.vending.billing.InAppBillingService.BIND" ).setPackage( "com.android.vending" ),
      		serviceConnection,
      		Context.BIND_AUTO_CREATE );
	}
	
	public void license_unbind()
	{
		// Guards against onDestroy running when no bind was attempted.
		if( serviceConnection != null )
			unbindService(serviceConnection);
	}
	
	
	/**
	 * Asks Play, with billing API version 3 and type inapp, for details of the three product ids
	 * and copies each returned price into its type's slot.
	 */
	public void license_getproductinfo()
	{
		ArrayList<String> request_id_list = new ArrayList<String>();
		request_id_list.add( "watchface_type2" );
		request_id_list.add( "watchface_type3" );
		request_id_list.add( "watchface_type4" );
		

		Bundle response = null;
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList( "ITEM_ID_LIST", request_id_list );
		try {
			// A RemoteException replaces every price, index 0 included, with an error text and
			// stops.
			response = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
		} catch (RemoteException e1) {
			for( int i = 0; i < cdata.typenum; i++ )
			{
				price[i] = "(Server Connection Error)";
			}
			updatesummary();
			e1.printStackTrace();
			return;
		}
		
		// If server responded correctly
		int responseCode = response.getInt("RESPONSE_CODE");
		// Other codes put their number in every slot, e.g. code 3 gives "(Server Response Error
		// 3)".
		if (responseCode == BILLING_RESPONSE_RESULT_OK.intValue() )
		{
			// Getting the response data
			ArrayList<String> response_list = response.getStringArrayList("DETAILS_LIST");
			// iterating over them and picking up the prices
			for( String row : response_list )
			{
				try
				{
					JSONObject object = new JSONObject(row);
	
					// Rows with other product ids are ignored; summaries refresh after every row.
					if(object.getString("productId").equals("watchface_type2"))
					{
						price[1] = object.getString("price");
					}
					else if(object.getString("productId").equals("watchface_type3"))
					{
						price[2] = object.getString("price");
					}
					else if(object.getString("productId").equals("watchface_type4"))
					{
						price[3] = object.getString("price");
					}

					updatesummary();

				}
				catch(JSONException e)
				{
					// One malformed row overwrites every price, including those set from earlier
					// rows, but later rows can still set theirs.
					for( int i = 0; i < cdata.typenum; i++ )
					{
						price[i] = "(Server Response Error)";
					}
					updatesummary();
					e.printStackTrace();
				}
			}
		}
		else
		{
			for( int i = 0; i < cdata.typenum; i++ )
			{
				price[i] = "(Server Response Error "+responseCode+")";
			}
			updatesummary();
		}
	}

	
	/**
	 * Reads the owned in-app items and, for each purchase record, sets its type's owned flag and
	 * label, then saves the flags.
	 */
	public void license_getlicenseinfo()
	{
		Bundle owned_items;
		try
		{
			owned_items = billingService.getPurchases(3, getPackageName(), "inapp", null);
		} catch (RemoteException e1)
		{
			for( int i = 0; i < cdata.typenum; i++ )
			{
				price[i] = "(Server Connection Error)";
			}
			updatesummary();
			e1.printStackTrace();
			return;
		}
		
		int responseCode = owned_items.getInt("RESPONSE_CODE");
		if (responseCode == BILLING_RESPONSE_RESULT_OK.intValue() )
		{
			ArrayList<String> data_list = owned_items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

			for( int i = 0; i < data_list.size(); i++ )
			{
				String rowpc = data_list.get(i);

				try
				{
					JSONObject object = new JSONObject(rowpc);
					long[] timeinfo = new long[cdata.typenum];
	
					if(object.getString("productId").equals("watchface_type2"))
					{
						long ptime = Long.parseLong(object.getString("purchaseTime"));
						if( ptime > timeinfo[1] )
						{
							// purchaseState "0" marks a completed purchase; any other state clears
							// the flag but leaves the price text as it was.
							if(object.getString("purchaseState").equals("0"))
							{
								purchased[1] = true;
								price[1] = getString(R.string.pref_license_purchased);
							}
							else
							{
								purchased[1] = false;
							}
							timeinfo[1] = ptime;
						}
					}
					else if(object.getString("productId").equals("watchface_type3"))
					{
						long ptime = Long.parseLong(object.getString("purchaseTime"));
						if( ptime > timeinfo[2] )
						{
							if(object.getString("purchaseState").equals("0"))
							{
								purchased[2] = true;
								price[2] = getString(R.string.pref_license_purchased);
							}
							else
							{
								purchased[2] = false;
							}
							timeinfo[2] = ptime;
						}
					}
					else if(object.getString("productId").equals("watchface_type4"))
					{
						long ptime = Long.parseLong(object.getString("purchaseTime"));
						if( ptime > timeinfo[3] )
						{
							if(object.getString("purchaseState").equals("0"))
							{
								purchased[3] = true;
								price[3] = getString(R.string.pref_license_purchased);
							}
							else
							{
								purchased[3] = false;
							}
							timeinfo[3] = ptime;
						}
					}
					
					// Runs once per record, so flags are saved after each one; with an empty list
					// license_update is never reached and the saved flags stay as they were.
					updatesummary();
					license_update();
					
				} catch(JSONException e) {
					for( int j = 0; j < cdata.typenum; j++ )
					{
						price[j] = "(Server Response Error)";
					}
					updatesummary();
					e.printStackTrace();
				}
			}
		}
		else
		{
			// A failed query turns every summary, owned ones included, into error text, while the
			// purchased flags are left unchanged.
			for( int i = 0; i < cdata.typenum; i++ )
			{
				price[i] = "(Server Response Error "+responseCode+")";
			}
			updatesummary();
		}
	}
	
	/**
	 * Gets a buy intent for the product id and launches Play's purchase screen with request code
	 * 1001, which onActivityResult matches; a non-OK response code does nothing.
	 */
	public void license_purchase(String pid)
	{
    	Bundle buy_intent_bundle;
		try {
			buy_intent_bundle = billingService.getBuyIntent(3, getPackageName(), pid, "inapp", "developerPayload");
		} catch (RemoteException e1)
		{
			cdata.toast( NfPreferenceActivity_License.this, "Server Connection Error" );
			e1.printStackTrace();
			return;
		}
		int responseCode = buy_intent_bundle.getInt("RESPONSE_CODE");
		if ( responseCode == BILLING_RESPONSE_RESULT_OK.intValue() )
		{
			PendingIntent pending_intent = buy_intent_bundle.getParcelable("BUY_INTENT");
			try
			{
				this.startIntentSenderForResult( pending_intent.getIntentSender(),
						1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0) );
			}
			catch (IntentSender.SendIntentException e)
			{
				cdata.toast( NfPreferenceActivity_License.this, "Server Request Error" );
				e.printStackTrace();
			}
		}
	}
	
	public void license_update()
	{
		// Writes 1 or 0 for every index below typenum, so a false flag replaces any earlier saved
		// value for that slot before saveinfo persists it.
		for( int i = 0; i < cdata.typenum; i++ )
		{
			if( purchased[i] == true )
			{
				cdata.license.licensed[i] = 1;
			}
			else
			{
				cdata.license.licensed[i] = 0;
			}
		}
		cdata.license.saveinfo();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Result handling
    	if (requestCode == 1001)
		{
            // A missing extra reads as 0, the same value as the OK code.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
    		
            if ( responseCode == BILLING_RESPONSE_RESULT_OK.intValue() )
    		{
            	try
				{
            		// A NullPointerException or JSONException while reading the result sets every
            		// price to an error text, without touching the purchased flags.
            		String purchase_data = data.getStringExtra("INAPP_PURCHASE_DATA");
            		JSONObject object = new JSONObject(purchase_data);
	
					if(object.getString("productId").equals("watchface_type2"))
					{
						if(object.getString("purchaseState").equals("0"))
						{
							purchased[1] = true;
							price[1] = getString(R.string.pref_license_purchased);
						}
						else
						{
							purchased[1] = false;
						}
					}
					else if(object.getString("productId").equals("watchface_type3"))
					{
						if(object.getString("purchaseState").equals("0"))
						{
							purchased[2] = true;
							price[2] = getString(R.string.pref_license_purchased);
						}
						else
						{
							purchased[2] = false;
						}
					}
					else if(object.getString("productId").equals("watchface_type4"))
					{
						if(object.getString("purchaseState").equals("0"))
						{
							purchased[3] = true;
							price[3] = getString(R.string.pref_license_purchased);
						}
						else
						{
							purchased[3] = false;
						}
					}
					
					updatesummary();
					license_update();
					
				}
            	catch (NullPointerException e)
				{
					for( int i = 0; i < cdata.typenum; i++ )
					{
						price[i] = "(Server Response Error)";
					}
					updatesummary();
					e.printStackTrace();
					return;
				}
            	catch (JSONException e)
				{
					for( int i = 0; i < cdata.typenum; i++ )
					{
						price[i] = "(Server Response Error)";
					}
					updatesummary();
					e.printStackTrace();
				}
    		}
		}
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


	
	@Override
	protected void onDestroy()
	{
		// Unbinds before the superclass teardown so the billing connection is released with the
		// activity.
		license_unbind();
		super.onDestroy();
	}
	
	
	/**
	 * Titles carry fixed design counts (5, 3, 3, 5), and summaries for types 2 to 4 append the
	 * current price text; type 1 gets only a title.
	 */
	private void updatesummary()
	{
		SharedPreferences dpref = PreferenceManager.getDefaultSharedPreferences( this );
		
		//Type1
		findPreference( "pref_lic_type1" ).setTitle(
				getString(R.string.pref_lic_type1_title)
					+ " (" + 5 + " Designs)" );
		

		//Type2
		findPreference( "pref_lic_type2" ).setTitle(
				getString(R.string.pref_lic_type2_title)
					+ " (" + 3 + " Designs)" );
		findPreference( "pref_lic_type2" ).setSummary(
				getString(R.string.pref_lic_type2_summary)
					+ " " + price[1] );

		//Type3
		findPreference( "pref_lic_type3" ).setTitle(
				getString(R.string.pref_lic_type3_title)
					+ " (" + 3 + " Designs)" );
		findPreference( "pref_lic_type3" ).setSummary(
				getString(R.string.pref_lic_type3_summary)
					+ " " + price[2] );
		
		//Type4
		findPreference( "pref_lic_type4" ).setTitle(
				getString(R.string.pref_lic_type4_title)
					+ " (" + 5 + " Designs)" );
		findPreference( "pref_lic_type4" ).setSummary(
				getString(R.string.pref_lic_type4_summary)
					+ " " + price[3] );
	}
}
