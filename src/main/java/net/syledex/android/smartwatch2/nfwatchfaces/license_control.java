/*
 * Keeps one license state per face type in licensed, persisted in the default shared preferences.
 * The keys run "pref_license_type1" through "pref_license_typeN", where N is cdata.typenum. init
 * stores the context and loads the states; saveinfo writes the whole array back.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class license_control{
    public Context context;
    commondata cdata=commondata.getInstance();

    public static final int LICENSE_NONE=0;
    public static final int LICENSE_OK=1;

    public int[] licensed=null;

    public void init(Context context) {
        this.context=context;
        loadinfo();
    }


    public void loadinfo(){
        // The array is allocated on the first load only; later loads refill the same array.
        if(licensed==null)
            licensed=new int[cdata.typenum];

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        for(int ii=0;ii<cdata.typenum;ii++)
            licensed[ii]=sharedPreferences.getInt("pref_license_type"+(ii+1),LICENSE_NONE);
    }

    /**
     * licensed must already be loaded, since this reads every slot up to cdata.typenum.
     */
    public void saveinfo(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        for(int ii=0;ii<cdata.typenum;ii++)
            editor.putInt("pref_license_type"+(ii+1),licensed[ii]);
        editor.commit();
    }
}
