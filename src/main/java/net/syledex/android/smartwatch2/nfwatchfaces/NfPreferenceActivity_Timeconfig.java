/*
 * Lets the user edit a 7 by 24 grid of on/off flags held in the pref_timeconfig array of the
 * commondata object, and persists that grid to the default SharedPreferences. onCreate inflates
 * the timeconfig layout, makes sure commondata has a context and has run loadpref, and then
 * load_config copies every array cell into its checkbox. Each time the activity pauses,
 * save_config copies the other way, from each checkbox back into the same array cell, and then
 * stores all 168 cells under keys of the form pref_timeconfig_<row>_<column>. The commondata array
 * is the state shared with the rest of the program, so both copy methods must use the same
 * id-to-cell mapping. Row 0 uses the chk_mon_* ids, followed by tue, wed, thu, fri and sat, and
 * row 6 uses chk_sun_*; the id suffix 0 to 23 gives the column.
 */
package net.syledex.android.smartwatch2.nfwatchfaces;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

/**
 * Holds no grid state of its own. It only moves values between cdata and the checkboxes, so each
 * new instance rebuilds the grid from cdata in onCreate.
 */
public class NfPreferenceActivity_Timeconfig extends Activity {
	/**
	 * Fetched once, when the activity object is constructed, through commondata.getInstance().
	 * Every read and write of pref_timeconfig in this class goes through this reference, so other
	 * code that holds the same commondata object sees the user's choices once save_config has
	 * copied them in.
	 */
	commondata cdata = commondata.getInstance();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before load_config runs. findViewById searches the current
        // content view, so without one every lookup returns null and the first setChecked call
        // throws a NullPointerException.
        setContentView(R.layout.timeconfig);
        
        // The context slot is filled only when it is empty, so an earlier component that set it
        // keeps its place. Because this step comes first, cdata.context is never null when
        // loadpref is reached from here. When the slot is filled here, commondata holds a
        // reference to this Activity instance.
        if (cdata.context == null) cdata.context = this;
        // loadpref runs only while cdata.initialized is false, and it runs before load_config, so
        // the checkboxes show whatever loadpref leaves in pref_timeconfig. When initialized is
        // already true, the in-memory array is used as it stands, including any values an earlier
        // save_config wrote into it.
        if (!cdata.initialized) cdata.loadpref();
        
        
        // From here on the checkboxes are the working copy. User taps change only the views, and
        // cdata does not change until onPause calls save_config.
        load_config();  // Caricamento valori di configurazione e inserimento nei checkbox
    }
    
    /**
     * Adds nothing beyond the base behaviour. A focus change neither reloads nor saves the grid.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    	
        super.onWindowFocusChanged(hasFocus);

    }
	    
   /**
    * Only the base handling runs here. Android calls this method only for configuration changes
    * the activity declares it handles. For any other change the activity is recreated: it is
    * paused, which saves the grid through onPause, and onCreate then runs again, which reloads the
    * grid from cdata.
    */
   @Override
    public void onConfigurationChanged(Configuration newConfig) {
	   	
        super.onConfigurationChanged(newConfig);
    	
    }
     
    /**
     * load_config is not called here. Returning to the screen shows the checkboxes as they were
     * left rather than re-reading cdata, so a change made to pref_timeconfig while this activity
     * was paused appears only after onCreate runs again.
     */
    @Override
    protected void onResume(){
       super.onResume();

    }
    

    
    /**
     * The grid is saved on pause rather than on destroy. Every way of leaving the foreground
     * (back, home, another activity on top, recreation) passes through onPause, while Android does
     * not promise that onDestroy runs before the process is ended.
     */
    @Override
    protected void onPause(){
    	super.onPause();
    	// Runs after the base onPause, while the views still exist, so every findViewById in
    	// save_config still finds its checkbox. The call also blocks until the preference commit
    	// finishes, so the whole write happens inside the pause on the main thread.
    	save_config();
    	
    }
    
    
    /**
     * Nothing is saved at teardown. onPause has already called save_config before this point, so
     * the grid is stored once for each pause and not again here.
     */
    @Override
    protected void onDestroy(){
    	super.onDestroy();


   }
    
    
    
    
   /**
    * Copies pref_timeconfig into the 168 checkboxes, one pair of statements per cell, row by row
    * from row 0 (chk_mon_*) to row 6 (chk_sun_*) and column 0 to 23 within each row. Every listed
    * id must exist in the inflated layout, because findViewById returns null for an absent id and
    * the following setChecked then throws. The array also needs at least 7 rows of at least 24
    * entries. Otherwise an ArrayIndexOutOfBoundsException stops the copy partway, and the later
    * boxes keep their layout defaults.
    */
   public void load_config(){
	   // One variable is reused for every box. Each lookup is cast to CheckBox, so an id that
	   // names some other kind of view throws ClassCastException at that cast.
	   CheckBox cbox;
	   // Cell [0][0]: if pref_timeconfig[0][0] is true this box appears ticked, and if it is false
	   // the box appears clear.
	   cbox = (CheckBox) findViewById(R.id.chk_mon_0);
	   cbox.setChecked(cdata.pref_timeconfig[0][0]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_1);
	   cbox.setChecked(cdata.pref_timeconfig[0][1]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_2);
	   cbox.setChecked(cdata.pref_timeconfig[0][2]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_3);
	   cbox.setChecked(cdata.pref_timeconfig[0][3]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_4);
	   cbox.setChecked(cdata.pref_timeconfig[0][4]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_5);
	   cbox.setChecked(cdata.pref_timeconfig[0][5]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_6);
	   cbox.setChecked(cdata.pref_timeconfig[0][6]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_7);
	   cbox.setChecked(cdata.pref_timeconfig[0][7]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_8);
	   cbox.setChecked(cdata.pref_timeconfig[0][8]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_9);
	   cbox.setChecked(cdata.pref_timeconfig[0][9]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_10);
	   cbox.setChecked(cdata.pref_timeconfig[0][10]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_11);
	   cbox.setChecked(cdata.pref_timeconfig[0][11]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_12);
	   cbox.setChecked(cdata.pref_timeconfig[0][12]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_13);
	   cbox.setChecked(cdata.pref_timeconfig[0][13]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_14);
	   cbox.setChecked(cdata.pref_timeconfig[0][14]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_15);
	   cbox.setChecked(cdata.pref_timeconfig[0][15]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_16);
	   cbox.setChecked(cdata.pref_timeconfig[0][16]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_17);
	   cbox.setChecked(cdata.pref_timeconfig[0][17]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_18);
	   cbox.setChecked(cdata.pref_timeconfig[0][18]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_19);
	   cbox.setChecked(cdata.pref_timeconfig[0][19]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_20);
	   cbox.setChecked(cdata.pref_timeconfig[0][20]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_21);
	   cbox.setChecked(cdata.pref_timeconfig[0][21]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_22);
	   cbox.setChecked(cdata.pref_timeconfig[0][22]);
	   cbox = (CheckBox) findViewById(R.id.chk_mon_23);
	   cbox.setChecked(cdata.pref_timeconfig[0][23]);
	   // Row 1 starts here with the chk_tue_* ids. Each row index is the position of the id prefix
	   // in the order mon, tue, wed, thu, fri, sat, sun, counting from 0.
	   cbox = (CheckBox) findViewById(R.id.chk_tue_0);
	   cbox.setChecked(cdata.pref_timeconfig[1][0]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_1);
	   cbox.setChecked(cdata.pref_timeconfig[1][1]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_2);
	   cbox.setChecked(cdata.pref_timeconfig[1][2]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_3);
	   cbox.setChecked(cdata.pref_timeconfig[1][3]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_4);
	   cbox.setChecked(cdata.pref_timeconfig[1][4]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_5);
	   cbox.setChecked(cdata.pref_timeconfig[1][5]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_6);
	   cbox.setChecked(cdata.pref_timeconfig[1][6]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_7);
	   cbox.setChecked(cdata.pref_timeconfig[1][7]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_8);
	   cbox.setChecked(cdata.pref_timeconfig[1][8]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_9);
	   cbox.setChecked(cdata.pref_timeconfig[1][9]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_10);
	   cbox.setChecked(cdata.pref_timeconfig[1][10]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_11);
	   cbox.setChecked(cdata.pref_timeconfig[1][11]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_12);
	   cbox.setChecked(cdata.pref_timeconfig[1][12]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_13);
	   cbox.setChecked(cdata.pref_timeconfig[1][13]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_14);
	   cbox.setChecked(cdata.pref_timeconfig[1][14]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_15);
	   cbox.setChecked(cdata.pref_timeconfig[1][15]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_16);
	   cbox.setChecked(cdata.pref_timeconfig[1][16]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_17);
	   cbox.setChecked(cdata.pref_timeconfig[1][17]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_18);
	   cbox.setChecked(cdata.pref_timeconfig[1][18]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_19);
	   cbox.setChecked(cdata.pref_timeconfig[1][19]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_20);
	   cbox.setChecked(cdata.pref_timeconfig[1][20]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_21);
	   cbox.setChecked(cdata.pref_timeconfig[1][21]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_22);
	   cbox.setChecked(cdata.pref_timeconfig[1][22]);
	   cbox = (CheckBox) findViewById(R.id.chk_tue_23);
	   cbox.setChecked(cdata.pref_timeconfig[1][23]);
	   // Row 2, chk_wed_*. For example, chk_wed_13 shows pref_timeconfig[2][13].
	   cbox = (CheckBox) findViewById(R.id.chk_wed_0);
	   cbox.setChecked(cdata.pref_timeconfig[2][0]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_1);
	   cbox.setChecked(cdata.pref_timeconfig[2][1]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_2);
	   cbox.setChecked(cdata.pref_timeconfig[2][2]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_3);
	   cbox.setChecked(cdata.pref_timeconfig[2][3]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_4);
	   cbox.setChecked(cdata.pref_timeconfig[2][4]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_5);
	   cbox.setChecked(cdata.pref_timeconfig[2][5]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_6);
	   cbox.setChecked(cdata.pref_timeconfig[2][6]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_7);
	   cbox.setChecked(cdata.pref_timeconfig[2][7]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_8);
	   cbox.setChecked(cdata.pref_timeconfig[2][8]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_9);
	   cbox.setChecked(cdata.pref_timeconfig[2][9]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_10);
	   cbox.setChecked(cdata.pref_timeconfig[2][10]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_11);
	   cbox.setChecked(cdata.pref_timeconfig[2][11]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_12);
	   cbox.setChecked(cdata.pref_timeconfig[2][12]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_13);
	   cbox.setChecked(cdata.pref_timeconfig[2][13]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_14);
	   cbox.setChecked(cdata.pref_timeconfig[2][14]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_15);
	   cbox.setChecked(cdata.pref_timeconfig[2][15]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_16);
	   cbox.setChecked(cdata.pref_timeconfig[2][16]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_17);
	   cbox.setChecked(cdata.pref_timeconfig[2][17]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_18);
	   cbox.setChecked(cdata.pref_timeconfig[2][18]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_19);
	   cbox.setChecked(cdata.pref_timeconfig[2][19]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_20);
	   cbox.setChecked(cdata.pref_timeconfig[2][20]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_21);
	   cbox.setChecked(cdata.pref_timeconfig[2][21]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_22);
	   cbox.setChecked(cdata.pref_timeconfig[2][22]);
	   cbox = (CheckBox) findViewById(R.id.chk_wed_23);
	   cbox.setChecked(cdata.pref_timeconfig[2][23]);
	   // Row 3, chk_thu_*. The id suffix is the column, so chk_thu_0 reads [3][0] and chk_thu_23
	   // reads [3][23].
	   cbox = (CheckBox) findViewById(R.id.chk_thu_0);
	   cbox.setChecked(cdata.pref_timeconfig[3][0]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_1);
	   cbox.setChecked(cdata.pref_timeconfig[3][1]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_2);
	   cbox.setChecked(cdata.pref_timeconfig[3][2]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_3);
	   cbox.setChecked(cdata.pref_timeconfig[3][3]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_4);
	   cbox.setChecked(cdata.pref_timeconfig[3][4]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_5);
	   cbox.setChecked(cdata.pref_timeconfig[3][5]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_6);
	   cbox.setChecked(cdata.pref_timeconfig[3][6]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_7);
	   cbox.setChecked(cdata.pref_timeconfig[3][7]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_8);
	   cbox.setChecked(cdata.pref_timeconfig[3][8]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_9);
	   cbox.setChecked(cdata.pref_timeconfig[3][9]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_10);
	   cbox.setChecked(cdata.pref_timeconfig[3][10]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_11);
	   cbox.setChecked(cdata.pref_timeconfig[3][11]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_12);
	   cbox.setChecked(cdata.pref_timeconfig[3][12]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_13);
	   cbox.setChecked(cdata.pref_timeconfig[3][13]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_14);
	   cbox.setChecked(cdata.pref_timeconfig[3][14]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_15);
	   cbox.setChecked(cdata.pref_timeconfig[3][15]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_16);
	   cbox.setChecked(cdata.pref_timeconfig[3][16]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_17);
	   cbox.setChecked(cdata.pref_timeconfig[3][17]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_18);
	   cbox.setChecked(cdata.pref_timeconfig[3][18]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_19);
	   cbox.setChecked(cdata.pref_timeconfig[3][19]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_20);
	   cbox.setChecked(cdata.pref_timeconfig[3][20]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_21);
	   cbox.setChecked(cdata.pref_timeconfig[3][21]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_22);
	   cbox.setChecked(cdata.pref_timeconfig[3][22]);
	   cbox = (CheckBox) findViewById(R.id.chk_thu_23);
	   cbox.setChecked(cdata.pref_timeconfig[3][23]);
	   // Row 4, chk_fri_*, read cell by cell in column order 0 to 23.
	   cbox = (CheckBox) findViewById(R.id.chk_fri_0);
	   cbox.setChecked(cdata.pref_timeconfig[4][0]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_1);
	   cbox.setChecked(cdata.pref_timeconfig[4][1]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_2);
	   cbox.setChecked(cdata.pref_timeconfig[4][2]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_3);
	   cbox.setChecked(cdata.pref_timeconfig[4][3]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_4);
	   cbox.setChecked(cdata.pref_timeconfig[4][4]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_5);
	   cbox.setChecked(cdata.pref_timeconfig[4][5]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_6);
	   cbox.setChecked(cdata.pref_timeconfig[4][6]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_7);
	   cbox.setChecked(cdata.pref_timeconfig[4][7]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_8);
	   cbox.setChecked(cdata.pref_timeconfig[4][8]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_9);
	   cbox.setChecked(cdata.pref_timeconfig[4][9]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_10);
	   cbox.setChecked(cdata.pref_timeconfig[4][10]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_11);
	   cbox.setChecked(cdata.pref_timeconfig[4][11]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_12);
	   cbox.setChecked(cdata.pref_timeconfig[4][12]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_13);
	   cbox.setChecked(cdata.pref_timeconfig[4][13]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_14);
	   cbox.setChecked(cdata.pref_timeconfig[4][14]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_15);
	   cbox.setChecked(cdata.pref_timeconfig[4][15]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_16);
	   cbox.setChecked(cdata.pref_timeconfig[4][16]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_17);
	   cbox.setChecked(cdata.pref_timeconfig[4][17]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_18);
	   cbox.setChecked(cdata.pref_timeconfig[4][18]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_19);
	   cbox.setChecked(cdata.pref_timeconfig[4][19]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_20);
	   cbox.setChecked(cdata.pref_timeconfig[4][20]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_21);
	   cbox.setChecked(cdata.pref_timeconfig[4][21]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_22);
	   cbox.setChecked(cdata.pref_timeconfig[4][22]);
	   cbox = (CheckBox) findViewById(R.id.chk_fri_23);
	   cbox.setChecked(cdata.pref_timeconfig[4][23]);
	   // Row 5, chk_sat_*. The same 24-column pattern applies, with row index 5.
	   cbox = (CheckBox) findViewById(R.id.chk_sat_0);
	   cbox.setChecked(cdata.pref_timeconfig[5][0]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_1);
	   cbox.setChecked(cdata.pref_timeconfig[5][1]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_2);
	   cbox.setChecked(cdata.pref_timeconfig[5][2]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_3);
	   cbox.setChecked(cdata.pref_timeconfig[5][3]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_4);
	   cbox.setChecked(cdata.pref_timeconfig[5][4]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_5);
	   cbox.setChecked(cdata.pref_timeconfig[5][5]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_6);
	   cbox.setChecked(cdata.pref_timeconfig[5][6]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_7);
	   cbox.setChecked(cdata.pref_timeconfig[5][7]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_8);
	   cbox.setChecked(cdata.pref_timeconfig[5][8]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_9);
	   cbox.setChecked(cdata.pref_timeconfig[5][9]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_10);
	   cbox.setChecked(cdata.pref_timeconfig[5][10]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_11);
	   cbox.setChecked(cdata.pref_timeconfig[5][11]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_12);
	   cbox.setChecked(cdata.pref_timeconfig[5][12]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_13);
	   cbox.setChecked(cdata.pref_timeconfig[5][13]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_14);
	   cbox.setChecked(cdata.pref_timeconfig[5][14]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_15);
	   cbox.setChecked(cdata.pref_timeconfig[5][15]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_16);
	   cbox.setChecked(cdata.pref_timeconfig[5][16]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_17);
	   cbox.setChecked(cdata.pref_timeconfig[5][17]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_18);
	   cbox.setChecked(cdata.pref_timeconfig[5][18]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_19);
	   cbox.setChecked(cdata.pref_timeconfig[5][19]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_20);
	   cbox.setChecked(cdata.pref_timeconfig[5][20]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_21);
	   cbox.setChecked(cdata.pref_timeconfig[5][21]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_22);
	   cbox.setChecked(cdata.pref_timeconfig[5][22]);
	   cbox = (CheckBox) findViewById(R.id.chk_sat_23);
	   cbox.setChecked(cdata.pref_timeconfig[5][23]);
	   // Row 6, chk_sun_*, is the last row. It is the highest first index this class touches, so
	   // the array needs no more than 7 rows for this screen.
	   cbox = (CheckBox) findViewById(R.id.chk_sun_0);
	   cbox.setChecked(cdata.pref_timeconfig[6][0]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_1);
	   cbox.setChecked(cdata.pref_timeconfig[6][1]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_2);
	   cbox.setChecked(cdata.pref_timeconfig[6][2]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_3);
	   cbox.setChecked(cdata.pref_timeconfig[6][3]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_4);
	   cbox.setChecked(cdata.pref_timeconfig[6][4]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_5);
	   cbox.setChecked(cdata.pref_timeconfig[6][5]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_6);
	   cbox.setChecked(cdata.pref_timeconfig[6][6]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_7);
	   cbox.setChecked(cdata.pref_timeconfig[6][7]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_8);
	   cbox.setChecked(cdata.pref_timeconfig[6][8]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_9);
	   cbox.setChecked(cdata.pref_timeconfig[6][9]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_10);
	   cbox.setChecked(cdata.pref_timeconfig[6][10]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_11);
	   cbox.setChecked(cdata.pref_timeconfig[6][11]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_12);
	   cbox.setChecked(cdata.pref_timeconfig[6][12]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_13);
	   cbox.setChecked(cdata.pref_timeconfig[6][13]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_14);
	   cbox.setChecked(cdata.pref_timeconfig[6][14]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_15);
	   cbox.setChecked(cdata.pref_timeconfig[6][15]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_16);
	   cbox.setChecked(cdata.pref_timeconfig[6][16]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_17);
	   cbox.setChecked(cdata.pref_timeconfig[6][17]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_18);
	   cbox.setChecked(cdata.pref_timeconfig[6][18]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_19);
	   cbox.setChecked(cdata.pref_timeconfig[6][19]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_20);
	   cbox.setChecked(cdata.pref_timeconfig[6][20]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_21);
	   cbox.setChecked(cdata.pref_timeconfig[6][21]);
	   cbox = (CheckBox) findViewById(R.id.chk_sun_22);
	   cbox.setChecked(cdata.pref_timeconfig[6][22]);
	   // Final cell [6][23]. Each statement here must match its counterpart in save_config, or a
	   // stored value would come back in a different box on the next load.
	   cbox = (CheckBox) findViewById(R.id.chk_sun_23);
	   cbox.setChecked(cdata.pref_timeconfig[6][23]);
	   
   }
   
   
   /**
    * Works in two stages. It first copies each checkbox state into the matching pref_timeconfig
    * cell, using the same id-to-cell mapping as load_config, and then writes the whole array to
    * the default SharedPreferences. Because the array is updated first, cdata holds the user's
    * choices even if the later commit fails. All 168 ids must be present: if one is absent, the
    * method throws before any preference is written, leaving the stored values unchanged while the
    * cells copied before that id are already updated in memory.
    */
   public void save_config(){
	   
	   // Reused for every lookup, as in load_config, with the same ClassCastException if an id
	   // names a view that is not a CheckBox.
	   CheckBox cbox;
	   // Row 0 goes back into the array. For example, an unticked chk_mon_0 stores false at
	   // [0][0].
	   cbox = (CheckBox) findViewById(R.id.chk_mon_0);
	   cdata.pref_timeconfig[0][0] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_1);
	   cdata.pref_timeconfig[0][1] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_2);
	   cdata.pref_timeconfig[0][2] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_3);
	   cdata.pref_timeconfig[0][3] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_4);
	   cdata.pref_timeconfig[0][4] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_5);
	   cdata.pref_timeconfig[0][5] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_6);
	   cdata.pref_timeconfig[0][6] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_7);
	   cdata.pref_timeconfig[0][7] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_8);
	   cdata.pref_timeconfig[0][8] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_9);
	   cdata.pref_timeconfig[0][9] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_10);
	   cdata.pref_timeconfig[0][10] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_11);
	   cdata.pref_timeconfig[0][11] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_12);
	   cdata.pref_timeconfig[0][12] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_13);
	   cdata.pref_timeconfig[0][13] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_14);
	   cdata.pref_timeconfig[0][14] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_15);
	   cdata.pref_timeconfig[0][15] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_16);
	   cdata.pref_timeconfig[0][16] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_17);
	   cdata.pref_timeconfig[0][17] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_18);
	   cdata.pref_timeconfig[0][18] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_19);
	   cdata.pref_timeconfig[0][19] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_20);
	   cdata.pref_timeconfig[0][20] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_21);
	   cdata.pref_timeconfig[0][21] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_22);
	   cdata.pref_timeconfig[0][22] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_mon_23);
	   cdata.pref_timeconfig[0][23] = cbox.isChecked();
	   // Row 1 from the chk_tue_* boxes, using the same prefix-to-row order as load_config.
	   cbox = (CheckBox) findViewById(R.id.chk_tue_0);
	   cdata.pref_timeconfig[1][0] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_1);
	   cdata.pref_timeconfig[1][1] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_2);
	   cdata.pref_timeconfig[1][2] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_3);
	   cdata.pref_timeconfig[1][3] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_4);
	   cdata.pref_timeconfig[1][4] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_5);
	   cdata.pref_timeconfig[1][5] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_6);
	   cdata.pref_timeconfig[1][6] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_7);
	   cdata.pref_timeconfig[1][7] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_8);
	   cdata.pref_timeconfig[1][8] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_9);
	   cdata.pref_timeconfig[1][9] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_10);
	   cdata.pref_timeconfig[1][10] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_11);
	   cdata.pref_timeconfig[1][11] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_12);
	   cdata.pref_timeconfig[1][12] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_13);
	   cdata.pref_timeconfig[1][13] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_14);
	   cdata.pref_timeconfig[1][14] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_15);
	   cdata.pref_timeconfig[1][15] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_16);
	   cdata.pref_timeconfig[1][16] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_17);
	   cdata.pref_timeconfig[1][17] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_18);
	   cdata.pref_timeconfig[1][18] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_19);
	   cdata.pref_timeconfig[1][19] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_20);
	   cdata.pref_timeconfig[1][20] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_21);
	   cdata.pref_timeconfig[1][21] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_22);
	   cdata.pref_timeconfig[1][22] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_tue_23);
	   cdata.pref_timeconfig[1][23] = cbox.isChecked();
	   // Row 2 from chk_wed_*. For example, a ticked chk_wed_7 sets [2][7] to true.
	   cbox = (CheckBox) findViewById(R.id.chk_wed_0);
	   cdata.pref_timeconfig[2][0] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_1);
	   cdata.pref_timeconfig[2][1] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_2);
	   cdata.pref_timeconfig[2][2] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_3);
	   cdata.pref_timeconfig[2][3] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_4);
	   cdata.pref_timeconfig[2][4] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_5);
	   cdata.pref_timeconfig[2][5] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_6);
	   cdata.pref_timeconfig[2][6] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_7);
	   cdata.pref_timeconfig[2][7] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_8);
	   cdata.pref_timeconfig[2][8] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_9);
	   cdata.pref_timeconfig[2][9] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_10);
	   cdata.pref_timeconfig[2][10] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_11);
	   cdata.pref_timeconfig[2][11] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_12);
	   cdata.pref_timeconfig[2][12] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_13);
	   cdata.pref_timeconfig[2][13] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_14);
	   cdata.pref_timeconfig[2][14] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_15);
	   cdata.pref_timeconfig[2][15] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_16);
	   cdata.pref_timeconfig[2][16] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_17);
	   cdata.pref_timeconfig[2][17] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_18);
	   cdata.pref_timeconfig[2][18] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_19);
	   cdata.pref_timeconfig[2][19] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_20);
	   cdata.pref_timeconfig[2][20] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_21);
	   cdata.pref_timeconfig[2][21] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_22);
	   cdata.pref_timeconfig[2][22] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_wed_23);
	   cdata.pref_timeconfig[2][23] = cbox.isChecked();
	   // Row 3 from chk_thu_*. The id suffix again gives the column index.
	   cbox = (CheckBox) findViewById(R.id.chk_thu_0);
	   cdata.pref_timeconfig[3][0] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_1);
	   cdata.pref_timeconfig[3][1] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_2);
	   cdata.pref_timeconfig[3][2] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_3);
	   cdata.pref_timeconfig[3][3] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_4);
	   cdata.pref_timeconfig[3][4] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_5);
	   cdata.pref_timeconfig[3][5] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_6);
	   cdata.pref_timeconfig[3][6] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_7);
	   cdata.pref_timeconfig[3][7] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_8);
	   cdata.pref_timeconfig[3][8] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_9);
	   cdata.pref_timeconfig[3][9] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_10);
	   cdata.pref_timeconfig[3][10] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_11);
	   cdata.pref_timeconfig[3][11] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_12);
	   cdata.pref_timeconfig[3][12] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_13);
	   cdata.pref_timeconfig[3][13] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_14);
	   cdata.pref_timeconfig[3][14] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_15);
	   cdata.pref_timeconfig[3][15] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_16);
	   cdata.pref_timeconfig[3][16] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_17);
	   cdata.pref_timeconfig[3][17] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_18);
	   cdata.pref_timeconfig[3][18] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_19);
	   cdata.pref_timeconfig[3][19] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_20);
	   cdata.pref_timeconfig[3][20] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_21);
	   cdata.pref_timeconfig[3][21] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_22);
	   cdata.pref_timeconfig[3][22] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_thu_23);
	   cdata.pref_timeconfig[3][23] = cbox.isChecked();
	   // Row 4 from chk_fri_*, in columns 0 to 23.
	   cbox = (CheckBox) findViewById(R.id.chk_fri_0);
	   cdata.pref_timeconfig[4][0] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_1);
	   cdata.pref_timeconfig[4][1] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_2);
	   cdata.pref_timeconfig[4][2] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_3);
	   cdata.pref_timeconfig[4][3] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_4);
	   cdata.pref_timeconfig[4][4] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_5);
	   cdata.pref_timeconfig[4][5] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_6);
	   cdata.pref_timeconfig[4][6] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_7);
	   cdata.pref_timeconfig[4][7] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_8);
	   cdata.pref_timeconfig[4][8] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_9);
	   cdata.pref_timeconfig[4][9] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_10);
	   cdata.pref_timeconfig[4][10] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_11);
	   cdata.pref_timeconfig[4][11] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_12);
	   cdata.pref_timeconfig[4][12] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_13);
	   cdata.pref_timeconfig[4][13] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_14);
	   cdata.pref_timeconfig[4][14] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_15);
	   cdata.pref_timeconfig[4][15] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_16);
	   cdata.pref_timeconfig[4][16] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_17);
	   cdata.pref_timeconfig[4][17] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_18);
	   cdata.pref_timeconfig[4][18] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_19);
	   cdata.pref_timeconfig[4][19] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_20);
	   cdata.pref_timeconfig[4][20] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_21);
	   cdata.pref_timeconfig[4][21] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_22);
	   cdata.pref_timeconfig[4][22] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_fri_23);
	   cdata.pref_timeconfig[4][23] = cbox.isChecked();
	   // Row 5 from chk_sat_*.
	   cbox = (CheckBox) findViewById(R.id.chk_sat_0);
	   cdata.pref_timeconfig[5][0] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_1);
	   cdata.pref_timeconfig[5][1] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_2);
	   cdata.pref_timeconfig[5][2] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_3);
	   cdata.pref_timeconfig[5][3] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_4);
	   cdata.pref_timeconfig[5][4] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_5);
	   cdata.pref_timeconfig[5][5] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_6);
	   cdata.pref_timeconfig[5][6] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_7);
	   cdata.pref_timeconfig[5][7] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_8);
	   cdata.pref_timeconfig[5][8] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_9);
	   cdata.pref_timeconfig[5][9] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_10);
	   cdata.pref_timeconfig[5][10] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_11);
	   cdata.pref_timeconfig[5][11] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_12);
	   cdata.pref_timeconfig[5][12] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_13);
	   cdata.pref_timeconfig[5][13] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_14);
	   cdata.pref_timeconfig[5][14] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_15);
	   cdata.pref_timeconfig[5][15] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_16);
	   cdata.pref_timeconfig[5][16] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_17);
	   cdata.pref_timeconfig[5][17] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_18);
	   cdata.pref_timeconfig[5][18] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_19);
	   cdata.pref_timeconfig[5][19] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_20);
	   cdata.pref_timeconfig[5][20] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_21);
	   cdata.pref_timeconfig[5][21] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_22);
	   cdata.pref_timeconfig[5][22] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sat_23);
	   cdata.pref_timeconfig[5][23] = cbox.isChecked();
	   // Row 6 from chk_sun_*. After its last cell every one of the 168 cells has been overwritten
	   // from the views, so nothing from before the edit survives in the array.
	   cbox = (CheckBox) findViewById(R.id.chk_sun_0);
	   cdata.pref_timeconfig[6][0] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_1);
	   cdata.pref_timeconfig[6][1] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_2);
	   cdata.pref_timeconfig[6][2] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_3);
	   cdata.pref_timeconfig[6][3] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_4);
	   cdata.pref_timeconfig[6][4] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_5);
	   cdata.pref_timeconfig[6][5] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_6);
	   cdata.pref_timeconfig[6][6] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_7);
	   cdata.pref_timeconfig[6][7] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_8);
	   cdata.pref_timeconfig[6][8] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_9);
	   cdata.pref_timeconfig[6][9] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_10);
	   cdata.pref_timeconfig[6][10] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_11);
	   cdata.pref_timeconfig[6][11] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_12);
	   cdata.pref_timeconfig[6][12] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_13);
	   cdata.pref_timeconfig[6][13] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_14);
	   cdata.pref_timeconfig[6][14] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_15);
	   cdata.pref_timeconfig[6][15] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_16);
	   cdata.pref_timeconfig[6][16] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_17);
	   cdata.pref_timeconfig[6][17] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_18);
	   cdata.pref_timeconfig[6][18] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_19);
	   cdata.pref_timeconfig[6][19] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_20);
	   cdata.pref_timeconfig[6][20] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_21);
	   cdata.pref_timeconfig[6][21] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_22);
	   cdata.pref_timeconfig[6][22] = cbox.isChecked();
	   cbox = (CheckBox) findViewById(R.id.chk_sun_23);
	   cdata.pref_timeconfig[6][23] = cbox.isChecked();

	   
       // Uses the package's default SharedPreferences store, the same one any code reading through
       // PreferenceManager.getDefaultSharedPreferences sees. Changes made through the editor stay
       // pending until commit.
       SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
       SharedPreferences.Editor editor = sharedPrefs.edit();
       
       // Writes every cell, not just the ones that changed: 7 rows times 24 columns gives 168
       // putBoolean calls on each pause. The bounds 7 and 24 are fixed here, so they must agree
       // with the array size and with the checkbox grid above.
       for (int i=0;i<7;i++) {
           for (int j=0;j<24;j++) {
        	   // Each key is pref_timeconfig_ followed by the row, an underscore and the column,
        	   // with no padding. Row 2, column 13 gives pref_timeconfig_2_13, and row 0, column 5
        	   // gives pref_timeconfig_0_5. Any code that reads these values back has to build its
        	   // keys the same way. The underscore between the numbers keeps pairs such as 1_23
        	   // and 12_3 distinct.
        	   editor.putBoolean("pref_timeconfig_"+i+"_"+j, cdata.pref_timeconfig[i][j]);
           }
	   }
	   
       // commit writes synchronously on the calling thread, which here is the main thread during
       // onPause, and returns whether the write succeeded. That result is not checked here. If the
       // write fails, only the in-memory copy in cdata holds the new grid.
       editor.commit();


   }
   
   
   
   
   
}
