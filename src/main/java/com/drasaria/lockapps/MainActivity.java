/*
 * Browses the app's private vault folder as a grid or a list, and lets the user open, sort,
 * select, delete, restore or move what it holds. loadFiles lists the folder named by the static
 * AppPaths.rootPath on a background thread. It swaps the result into the static files list on the
 * UI thread and builds a new FileListAdapter over it. Each action that touches the disk runs in an
 * AsyncTask: files are deleted or moved in doInBackground, and the matching items are removed from
 * files only in onPostExecute. When the activity stops, a delayed check can close it. While it is
 * resumed, an accelerometer listener can run a configured face-down action.
 */
package com.drasaria.lockapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calculatorvault.hideapps.photosvideos.R;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melvolin.AdsUtils;

import chooser.PathListAdapter;
import calculator.applock.AppLockHelper;
import calculator.applock.LockMessages;
import com.vault.data.AppPaths;
import app.locker.list.FileListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The activity is its own click, item-click and long-click listener, so onClick dispatches on the
 * id of the view that was tapped, and both the grid and the list report their items here.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements OnClickListener, OnItemClickListener, OnItemLongClickListener {

	/**
	 * Request code for MoveFileActivity. On RESULT_OK, onActivityResult leaves selection mode and
	 * reloads the current folder.
	 */
	public static final int REQUEST_MOVE_FILE = 9510;

	RelativeLayout headerEditContainer;


	/**
	 * Request code for ImportActivity. A successful import advances the rate counter and reloads
	 * the folder.
	 */
	public static final int REQUEST_IMPORT_FILE = 98794;
	/**
	 * Request code for ViewNoteActivity. Returning with RESULT_OK reloads the folder, so an edited
	 * or renamed note shows up.
	 */
	private static final int REQUEST_VIEW_NOTE = 423;
	public static final int ITEM_TYPE_OTHER = 0;
	public static final int ITEM_TYPE_NOTE = 1;
	public static final int ITEM_TYPE_IMAGE = 2;
	public static final int ITEM_TYPE_VIDEO = 3;

	GridView gridView;
	ListView listView;
	FileListAdapter fileAdapter;

	/**
	 * The list that the adapter shows. Click positions index into it, and sort, delete, restore
	 * and addIntruderSelfie edit it in place. loadFiles replaces the whole object, so code that
	 * keeps a reference to an older list stops seeing changes after a reload. Because the field is
	 * static, it outlives this instance.
	 */
	public static ArrayList<AppLockItem> files = new ArrayList<AppLockItem>();
	/**
	 * Rebuilt in loadFiles as an element-by-element copy of files, and cleared before the reloads
	 * in onActivityResult.
	 */
	ArrayList<AppLockItem> allFiles = new ArrayList<AppLockItem>();

	/**
	 * Set in onCreate. It serves as the Context for animations and dialogs started from inner
	 * classes.
	 */
	public static MainActivity instance;

	View nightModeView; 
	RelativeLayout headerContainer, addButtonContainer, adContainer;
	FrameLayout listStyleButton, gridStyleButton;

	private AdView adView;
	private InterstitialAd interstitialAd;
	private AdsUtils adsUtils;
	private InterstitialAd importInterstitialAd;

	ImageButton addButton;
	TextView emptyText; 
	/**
	 * gridMode, isNewFirst and foldersFirst mirror the "isGrid", "isNewFirst" and "foldersFirst"
	 * preferences. isNavigatingIn makes loadFiles play the enter animation. selectionMode makes
	 * the back key leave selection instead of going up a folder.
	 */
	boolean isNavigatingIn, isNavigatingOut, selectionMode, gridMode, isNewFirst, foldersFirst;
	/**
	 * Set by the first press in handleBackExit and cleared 2000 ms later, so only a second press
	 * within that window takes the exit path.
	 */
	boolean exitPressedOnce;

	PopupWindow sortPopup;
	RadioGroup.OnCheckedChangeListener sortChangeListener = new SortChangeListener();

	SharedPreferences prefs; 
	SharedPreferences.Editor prefsEditor; 
	/**
	 * Read from "appUse" in onCreate; onDestroy increments it and stores it back, so it counts how
	 * many times the activity was destroyed.
	 */
	int appUseCount; 

	int pendingCount; 

	/**
	 * Static, so it outlives this instance. It is set each time a file (not a folder) is tapped.
	 */
	static int lastClickedPosition; 

	@Override
	public void onStart() { 
		super.onStart(); 
	}

	@Override
	public void onStop() { 
		super.onStop();
		// Stops accelerometer readings while the activity is not visible. onResume registers the
		// same listener again.
		try{//unregister sensors, if not unregistered before
			if(sensorManager!=null)
				sensorManager.unregisterListener(sensorListener);
		}
		catch(Exception e){}

		// telephonyManager is set in onCreate, so after a normal start the security check always
		// runs 1000 ms after each stop.
		if(telephonyManager!=null)
			AppLockHelper.runOnceAfter(new SecurityCheckTask(), 1000);//Check after 1 second of stop, if failed close activity immediately . 
	}

	@Override
	protected void onPause() {
		// Pauses the banner's work while the activity is in the background. onResume resumes it.
		if (adView != null) 
			adView.pause();
		super.onPause();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The keep-screen-on flag lasts until onDestroy clears it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);

		prefs = PreferenceManager.getDefaultSharedPreferences(this); 
		// With no stored preferences, the folder opens as a list, oldest first, with folders
		// before files.
		gridMode = prefs.getBoolean("isGrid", false);
		isNewFirst = prefs.getBoolean("isNewFirst", false);
		foldersFirst = prefs.getBoolean("foldersFirst", true);
		prefsEditor = prefs.edit();

		instance = this; 
		adContainer = (RelativeLayout) findViewById(R.id.rl_ad);
		// "hideAd" defaults to true, so the banner is requested only when the preference is
		// explicitly false. AdLoadListener reveals the container only once an ad has arrived.
		if(!prefs.getBoolean("hideAd",true)){
			//show ad
			adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(new AdRequest.Builder().build());
			adView.setAdListener(new AdLoadListener());
		}
		nightModeView = findViewById(R.id.viewNightMode);
		AppLockHelper.applyNightMode(nightModeView);

		emptyText = (TextView) findViewById(R.id.textView2);

		emptyText.setVisibility(View.VISIBLE);

		appUseCount = prefs.getInt("appUse", 0); 

		// On the first launch, "showHinttNew" is still true and the hint dialog appears after 1000
		// ms. Later it appears only when appUseCount is exactly 10 and "forgetHintNew" is unset,
		// so it shows at most once more.
		if(prefs.getBoolean("showHinttNew", true)){// first load
			new Handler().postDelayed(new DelayedRatePrompt(), 1000);
		}
		else if(!prefs.getBoolean("forgetHintNew", false) && appUseCount == 10){ //app used 10 times 
			new Handler().postDelayed(new DelayedRatePrompt(), 1000);
		}

		powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);


		// This static adapter flag is reset here before any adapter is built, as it is on every
		// layout switch and folder change.
		FileListAdapter.viewsInitialized = false; 

		// The screen size goes into static AppPaths fields so that code elsewhere can read it
		// without a Context.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		AppPaths.screenHeight = displayMetrics.heightPixels;
		AppPaths.screenWidth = displayMetrics.widthPixels;

		headerContainer = (RelativeLayout)findViewById(R.id.header);
		headerContainer.setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		addButtonContainer = (RelativeLayout)findViewById(R.id.rl_addBtn);

		headerEditContainer = (RelativeLayout)findViewById(R.id.header_edit);

		// rootPath is static, so a new instance keeps the folder that was last browsed. The
		// default vault root is set only when the path is still null.
		if(AppPaths.rootPath == null)
			AppPaths.rootPath = getFilesDir()+"/"+LOCK_FOLDER_NAME;


		// The vault root is created on the first run, so the listing in loadFiles finds a
		// directory.
		File mainDir = new File(AppPaths.rootPath );
		if(!mainDir.exists())
			mainDir.mkdirs();

		addButton = (ImageButton)findViewById(R.id.add_btn);
		addButton.setOnClickListener(this);

		gridStyleButton = (FrameLayout)findViewById(R.id.grid_style);
		gridStyleButton.setOnClickListener(this);
		listStyleButton = (FrameLayout)findViewById(R.id.list_style);
		listStyleButton.setOnClickListener(this);

		findViewById(R.id.rlCalc).setOnClickListener(this);
		findViewById(R.id.rlSetting).setOnClickListener(this);
		findViewById(R.id.rlSort).setOnClickListener(this);

		//header edit buttons 
		findViewById(R.id.rlCancel).setOnClickListener(this);
		findViewById(R.id.rlRestore).setOnClickListener(this);
		findViewById(R.id.rlMove).setOnClickListener(this);
		findViewById(R.id.rlDelete).setOnClickListener(this);
		findViewById(R.id.rlInfo).setOnClickListener(this);

		listView = (ListView)findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		gridView = (GridView)findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

		// Only the button that switches to the other mode is visible: in grid mode the list button
		// shows, and the reverse in list mode.
		if(gridMode){
			listStyleButton.setVisibility(View.VISIBLE);
			gridStyleButton.setVisibility(View.GONE);
		}
		else{
			gridStyleButton.setVisibility(View.VISIBLE);
			listStyleButton.setVisibility(View.GONE);
		}
		// Fills files and builds the adapter for the current mode. Until it finishes, emptyText
		// shows the loading text.
		loadFiles(); 

		//check if intruder selfie has image-file available
		if(prefs.getBoolean("isNew", false)){
			// The "isNew" preference opens the intruder screen on top of this one as soon as the
			// vault opens.
			Intent in = new Intent(getApplicationContext(), AppIntruderActivity.class); 
			startActivity(in);
		}

		//face down 
		try{
			if(prefs.getBoolean("faceDown", false)){
				// "selectedPos" picks the face-down action that SensorListener runs: 0 goes to the
				// home screen, 1 launches a stored package and 2 opens a stored URL. If the device
				// has no accelerometer, get(0) throws and the catch leaves no listener registered.
				faceDownAction = prefs.getInt("selectedPos", 0); 
				//setup sensor
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				accelerometer = sensorManager.getSensorList( Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		catch(Exception e){}

		// init ads
		importInterstitialAd = new InterstitialAd(this);
		// This interstitial is set up once and shown through AdsUtils when the add button or the
		// settings button is tapped.
		adsUtils = new AdsUtils(this);
		adsUtils.setupInterstitial(importInterstitialAd);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ImportActivity is started for a result. The interstitial is requested straight after, so
		// it appears over the import screen.
		case R.id.add_btn:
			Intent in = new Intent(getApplicationContext(), ImportActivity.class);
			startActivityForResult(in, REQUEST_IMPORT_FILE);
			//in case of show Ads
			adsUtils.showInterstitial(importInterstitialAd);
			break;
		case R.id.grid_style:
			// The choice is committed to preferences. The static layout id and viewsInitialized
			// flag are set before a new adapter is created over the same files list, and the grid
			// takes the list's place.
			gridMode = true;
			prefsEditor.putBoolean("isGrid", gridMode);
			prefsEditor.commit();
			FileListAdapter.layoutId = R.layout.raw_item_grid;
			FileListAdapter.viewsInitialized = false;


			listStyleButton.setVisibility(View.VISIBLE);
			gridStyleButton.setVisibility(View.GONE);


			fileAdapter = new FileListAdapter(this,files,false);
			gridView.setAdapter(fileAdapter);

			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			break;
		case R.id.list_style:
			// The same steps as grid_style, with the list layout id and the list view.
			gridMode = false;
			prefsEditor.putBoolean("isGrid", gridMode);
			prefsEditor.commit();
			FileListAdapter.layoutId = R.layout.raw_item_list;
			FileListAdapter.viewsInitialized = false;

			listStyleButton.setVisibility(View.GONE);
			gridStyleButton.setVisibility(View.VISIBLE);

			fileAdapter = new FileListAdapter(this,files,false);
			listView.setAdapter(fileAdapter);

			listView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			break;

			//end of UI view choice

		case R.id.rlCalc:
			// Going to the calculator finishes this activity, so the back key from there does not
			// return to the vault.
			startActivity(new Intent(getApplicationContext(),CalculatorActivity.class));
			finish();
			break;

		case R.id.rlSetting:
			startActivity(new Intent(getApplicationContext(), SettingActivity.class));
			overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
			//in case of show Ads
			adsUtils.showInterstitial(importInterstitialAd);
			break;

		case R.id.rlSort:
			showSortPopup(); 
			break;

			//edit mode menus
		case R.id.rlCancel:
			exitSelectionMode(); 
			break;

		case R.id.rlDelete:

			// Deletion asks for confirmation in a themed dialog. The dialog's confirm and cancel
			// buttons are looked up in its own inflated view, so they are separate from the
			// header's rlCancel.
			final Dialog myDialog = new Dialog(this,R.style.CustomDialogTheme); 
			LayoutInflater inflater = this.getLayoutInflater(); 
			View myView = inflater.inflate(R.layout.delete_dialog, null);

			TextView tv = (TextView)myView.findViewById(R.id.textView1);
			tv.setTypeface(AppLockHelper.typeface);
			tv = (TextView)myView.findViewById(R.id.tv_dialogText);
			tv.setTypeface(AppLockHelper.typeface);

			myView.findViewById(R.id.rlConfirm).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection is read when confirm is tapped. An empty selection only shows
					// a message, and otherwise DeleteSelectedTask deletes the items from disk.
					ArrayList<AppLockItem> list = fileAdapter.getSelectedItems();
					myDialog.dismiss();	
					if(list.size() < 1)
						LockMessages.show(MainActivity.this, "No items selected to delete");				
					else
						new DeleteSelectedTask(list).execute();							
				}
			}); 
			myView.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			myDialog.setContentView(myView);
			myDialog.show();

			break;

		case R.id.rlRestore:

			// The default restore target is the app-named folder at the root of primary external
			// storage, used whenever nothing else has set one.
			if(AppPaths.externalPath == null)
				AppPaths.externalPath = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name);

			final ArrayList<String> pathList = new ArrayList<String>();
			final ArrayList<String> labelList = new ArrayList<String>();

			labelList.add("Calculator folder (internal memory)");
			pathList.add(AppPaths.externalPath);
			// Index 0 of getExternalFilesDirs is primary storage, and index 1, when present, is a
			// removable volume. Example:
			// "/storage/ABCD-1234/Android/data/<package>/files/Calculator" becomes
			// "/storage/ABCD-1234/Calculator" once the app-specific segment is cut out. If the
			// package name is still in the path, the cut did not match and the sdcard option is
			// left off.
			File[] extDirs = ContextCompat.getExternalFilesDirs(this.getApplicationContext(), "Calculator");

			if(extDirs!=null && extDirs.length>1){
				// strip the app-specific part to get the sdcard root; ignore it if that fails
				String rootPath = new File(extDirs[1], "").getAbsolutePath();
				rootPath = rootPath.replace("/Android/data/"+getPackageName()+"/files", "");
				if(!rootPath.contains(getPackageName())){
					labelList.add("Calculator folder (external sdcard)");
					pathList.add(rootPath);
				}
					
			}

			// The two labels and paths are kept index-aligned, so the position tapped in the
			// chooser picks the matching path.
			final Dialog myDialogPopup = new Dialog(this,R.style.CustomDialogTheme); 
			LayoutInflater inflaterPopup = this.getLayoutInflater(); 
			View myViewPopup = inflaterPopup.inflate(R.layout.dialog_restore_chooser, null);

			TextView tvPopup = (TextView)myViewPopup.findViewById(R.id.textView1);
			tvPopup.setTypeface(AppLockHelper.typeface);

			ListView lvDirPop = (ListView) myViewPopup.findViewById(R.id.lvDirs); 
			lvDirPop.setAdapter(new PathListAdapter(labelList, pathList, getApplicationContext()));
			lvDirPop.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					myDialogPopup.dismiss();
					// The chosen path becomes the static externalPath that restoreFile substitutes
					// for rootPath. RestoreSelectedTask.onPostExecute sets it back to the
					// primary-storage default.
					AppPaths.externalPath = pathList.get(position);
					//call restore
					ArrayList<AppLockItem> listPop = fileAdapter.getSelectedItems();

					if(listPop.size() > 0){
						if(AppPaths.externalPath == null)
							AppPaths.externalPath = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name);
						File externalDir = new File(AppPaths.externalPath);
						if(!externalDir.exists()) externalDir.mkdirs();

						new RestoreSelectedTask(listPop).execute();
					}
					else
						LockMessages.show(MainActivity.this, "No items selected to restore");						
				}

			}); 
			myDialogPopup.setContentView(myViewPopup);
			myDialogPopup.show();
			break; 

		case R.id.rlMove:
			// Only the selected paths are handed to MoveFileActivity under "filePaths". With
			// nothing selected, a toast asks for a selection instead.
			ArrayList<String> safePathList = fileAdapter.getSelectedPaths();
			if(safePathList.size() > 0){
			//choose destination folder
				Intent moveIntent = new Intent(getApplicationContext(), MoveFileActivity.class);
				moveIntent.putExtra("filePaths", safePathList);
				startActivityForResult(moveIntent, REQUEST_MOVE_FILE);					
			}
			else
				showToast("Select atleast one item");
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning true consumes the long press, so no item click follows it. The pressed item
		// becomes the first one selected.
		enterSelectionMode(position);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		try{
			// position comes from the adapter built over files. Any exception from the lookup or
			// from starting an activity is swallowed, so a stale position does nothing.
			final AppLockItem item = files.get(position); 
			// Only files are built with isFile=true in fetchFiles. Any other item takes the folder
			// branch below.
			if(item.isFile){
				lastClickedPosition = position; 

				//Open note OR show image OR play video
				if(item.type == AppPaths.TYPE_NOTE){
					Intent in = new Intent(getApplicationContext(), ViewNoteActivity.class);
					in.putExtra("filePath", item.path);
					startActivityForResult(in, REQUEST_VIEW_NOTE);

				}

				else if(item.type == AppPaths.TYPE_IMAGE){
					//show image here .
					Intent in = new Intent(getApplicationContext(), ViewImageActivity.class);
					in.putExtra("name", item.label);
					startActivity(in);
					//in case of show Ads
					if(interstitialAd != null && interstitialAd.isLoaded())
						interstitialAd.show();
				}

				else if(item.type == AppPaths.TYPE_VIDEO){
					Intent in = new Intent(getApplicationContext(), VideoViewNEWActivity.class);
					in.putExtra("videoPath", item.path);
					startActivity(in);
					//in case of show Ads
					if(interstitialAd != null && interstitialAd.isLoaded())
						interstitialAd.show();
				}
			}
			else{ //or open folder
				// The static adapter flag is reset before the reload, as on a layout switch.
				FileListAdapter.viewsInitialized = false;

				// Folders store their absolute path in path, so opening one means clearing
				// the list, pointing rootPath at it and reloading.
				files.clear(); 
				AppPaths.rootPath = item.path;

				isNavigatingOut = false;
				// isNavigatingIn makes onPostExecute in loadFiles play the enter animation on the
				// new folder.
				isNavigatingIn = true;				
				loadFiles();

			} 		
		}
		catch(Exception e2){}

	}

	@Override
	public void onBackPressed() {
		// While items are selected, back only leaves selection mode and stays in the folder.
		if(selectionMode){
			exitSelectionMode(); 
			return; 
		}

		File rootDir = new File(AppPaths.rootPath);

		// A folder whose trimmed name matches LOCK_FOLDER_NAME, ignoring case, counts as the vault
		// root, and back closes the activity from there. Any other folder goes up one level.
		if( rootDir.getName().toString().trim().equalsIgnoreCase(LOCK_FOLDER_NAME))
			finish(); 
		else{
			AppPaths.rootPath = rootDir.getParent();

			isNavigatingIn = false;
			isNavigatingOut = true;

			// The exit animation plays first. ReloadAfterAnimation then loads the parent when it
			// ends. With an empty folder there is nothing to animate, so the parent loads at once.
			Animation anim = AnimationUtils.loadAnimation(instance, R.anim.exit);
			anim.setAnimationListener(new ReloadAfterAnimation());

			if(files.size() > 0){ // currently not empty
				if(gridMode)
					gridView.startAnimation(anim);
				else
					listView.startAnimation(anim);

			}
			else
				loadFiles(); // load from parent folder			
		}



	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child activity changes nothing here.
		if(resultCode == RESULT_OK){
			switch (requestCode) {

			case REQUEST_IMPORT_FILE:
				int addCount = prefs.getInt("addCount", 0); 
				if(addCount < 2 )
				{
				}

				// The stored count is read before it is incremented, so the rate dialog appears on
				// the 6th and 9th successful import (when it reads 5 and 8), unless "neverRate" is
				// set. Example: the first import reads 0 and stores 1.
				int count = prefs.getInt("rateCount", 0); 
				boolean rated = prefs.getBoolean("neverRate", false);
				if((count == 5 || prefs.getInt("rateCount", 0) == 8) && !rated)
					DialogUtils.showRateDialog(instance, prefs);

				prefsEditor.putInt("rateCount",  ++count); 
				prefsEditor.commit();	

				files.clear();
				allFiles.clear(); 		

				showToast("File Added");
				loadFiles();
				break;

			case REQUEST_MOVE_FILE: 
				// exitSelectionMode works on the current adapter, so it must run before loadFiles
				// replaces that adapter with a new one.
				exitSelectionMode(); //first

				files.clear();
				allFiles.clear(); 
				showToast("File(s) Moved");
				loadFiles();

				break;

			case REQUEST_VIEW_NOTE:
				files.clear();
				allFiles.clear(); 
				loadFiles();
				break;

			default:
				break;
			}

		}

	}



	/**
	 * Deletes the contents depth-first, removing each subfolder after its own contents, but leaves
	 * the folder it was given to the caller. If listFiles returns null for an unreadable path, the
	 * loop throws a NullPointerException. The results of delete are not checked.
	 */
	private void deleteRecursively(File file) {
		for(File childFile: file.listFiles()){
			if(childFile.isDirectory() ){
				deleteRecursively(childFile);
				childFile.delete();
			}
			else
				childFile.delete();	 
		}

	}

	/**
	 * The toast is posted 1000 ms later on the main looper, so it still appears over a reload or
	 * an activity change that starts at the same time.
	 */
	public void showToast(final String message){
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show(); 
			}
		}, 1000);
	}


	/**
	 * Only ever shows the empty message, when the adapter holds no items. Hiding emptyText is left
	 * to loadFiles.
	 */
	private void updateEmptyState(){
		if(fileAdapter.getCount() < 1){
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getResources().getString(R.string.add_files_string));
		}

	}

	/**
	 * The first press arms exitPressedOnce for 2000 ms. A second press within that time opens the
	 * calculator, shows a loaded interstitial and falls through to the default back action.
	 */
	private void handleBackExit(){
		//click twice to get exit
		if(exitPressedOnce){
			startActivity(new Intent(getApplicationContext(),CalculatorActivity.class));
			//in case of show Ads
			if(interstitialAd != null && interstitialAd.isLoaded())
				interstitialAd.show();
			super.onBackPressed();
		}
		else{
			exitPressedOnce = true; 
			Toast.makeText(this, "back twice to exit", Toast.LENGTH_SHORT).show();
			Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() {				
				@Override
				public void run() {
					exitPressedOnce = false; 
				}
			}, 2000);
		}
	}


	/**
	 * Drops an item from the shown list and refreshes the adapter. The toast follows 1000 ms later
	 * through showToast.
	 */
	public void removeExported(AppLockItem item){
		files.remove(item); 
		fileAdapter.notifyDataSetChanged();

		showToast("File Exported");
	}

	public void removeDeleted(AppLockItem item){
		files.remove(item); 
		fileAdapter.notifyDataSetChanged();

		showToast("File Deleted");
	}

	/**
	 * pos indexes the current files list. DeleteItemTask deletes that item from disk and then
	 * removes it from the list.
	 */
	public void deleteItem(int pos){
		new DeleteItemTask(files.get(pos)).execute();
	}
	public void restoreItem(int pos){
		new RestoreItemTask(files.get(pos)).execute();
	}


	@Override
	protected void onDestroy() {

		if(prefsEditor!=null){
			// Counts each destroy of the activity. onCreate compares this count with 10 to decide
			// whether the hint shows again.
			prefsEditor.putInt("appUse", ++appUseCount);//increment
			prefsEditor.commit();
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (adView != null) 
			adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Re-arms the face-down action, so it can fire once per visit to this screen.
		sensorTriggered = false;

		if(nightModeView!=null)
			AppLockHelper.applyNightMode(nightModeView);

		if(prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// When ads are enabled, a new interstitial is requested on every resume. Otherwise the
		// field is set to null so that the isLoaded checks skip it, and the banner container is
		// hidden.
		if(!prefs.getBoolean("hideAd",true)){
			if (adView != null) 
				adView.resume();
			interstitialAd = new InterstitialAd(getApplicationContext());
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}

		else{//no ad
			if(adContainer!=null){
				interstitialAd = null;
				adContainer.setVisibility(View.GONE); 
			}
		}
		//register the face-down sensor again
		try{
			// sensorManager is non-null only if face-down was enabled when onCreate ran.
			if(sensorManager!=null)
				sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
		catch(Exception e){}
		super.onResume();
	}


	private void loadFiles(){

		// The anonymous task holds the new list in fetched until onPostExecute, so files is never
		// replaced from the background thread.
		new AsyncTask<Void, Void, Void>(){
			ArrayList<AppLockItem> fetched;

			@Override
			protected void onPreExecute() {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("Loading data...");

				// A null path, or one shorter than 5 characters such as "" or "/", is reset to the
				// vault root before the listing.
				if(AppPaths.rootPath == null || AppPaths.rootPath.length() < 5)
					AppPaths.rootPath = getFilesDir() + "/" + LOCK_FOLDER_NAME;

				File rootDir = new File(AppPaths.rootPath);
				String folderName = rootDir.getName();
				if (folderName.equals(LOCK_FOLDER_NAME)) {
				}

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The folder is listed here; the shared static list that the adapter reads is
				// replaced with it on the UI thread, in onPostExecute.
				fetched = fetchFiles(AppPaths.rootPath);
				return null;
			}

			private ArrayList<AppLockItem> fetchFiles(String path) {
				ArrayList<AppLockItem> newList = new ArrayList<>();
				ArrayList<AppLockItem> folderList = new ArrayList<>();

				//add all Folder firstly .
				File file = new File(path);
				// rootPath must name an existing directory. For anything else listFiles returns
				// null, and Arrays.sort then throws in the background.
				File[] dirs = file.listFiles();
				// Oldest first by last-modified time; both groups below keep this order.
				Arrays.sort(dirs, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						return Long.compare(a.lastModified(), b.lastModified());
					}
				});
				for (File dir : dirs) {
					if (dir.isDirectory()) {
						String filepath = dir.getAbsolutePath();
						// Takes the text after the last '/', which is the folder's own name.
						String name = filepath.substring(
								filepath.lastIndexOf("/") + 1,
								filepath.length());
						AppLockItem newFile = new AppLockItem(filepath, false,
								name, false, AppPaths.TYPE_FOLDER);
						folderList.add(newFile);
					}
				}

				//sort ...
				if (isNewFirst && !folderList.isEmpty()) {
					Collections.reverse(folderList);
				}

				ArrayList<AppLockItem> fileList = new ArrayList<>();

				for (File file1 : dirs) {
					if (!file1.isDirectory()) {
						String filepath = file1.getAbsolutePath();
						String name = file1.getName();
						boolean isMedia = false;
						int type = AppPaths.TYPE_IMAGE;

						// Type is decided by the file name's extension, lower-cased, in this order:
						// image, then video, then "txt". A file matching none keeps
						// TYPE_IMAGE with isMedia false.
						String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
						if (ext.equals("jpg")
								|| ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")) {
							type = AppPaths.TYPE_IMAGE;
							isMedia = true;

						} else if (ext.equals("mp4")
								|| ext.equals("3gp")
								|| ext.equals("avi")
								|| ext.equals("wmv")
								|| ext.equals("mkv")) {
							type = AppPaths.TYPE_VIDEO;
							isMedia = true;

						} else if (ext.equals("txt")) {
							type = AppPaths.TYPE_NOTE;
						}

						// Files are built with isFile true and folders with false. onItemClick and
						// SortChangeListener tell the two apart by that flag alone.
						AppLockItem newFile = new AppLockItem(filepath, true,
								name, isMedia, type);
						fileList.add(newFile);
					}
				}

				if (isNewFirst && !fileList.isEmpty()) {
					Collections.reverse(fileList);
				}

				// foldersFirst decides which group comes first. Each group keeps its own time
				// order.
				if (foldersFirst) {
					newList.addAll(folderList);
					newList.addAll(fileList);
				} else {
					newList.addAll(fileList);
					newList.addAll(folderList);
				}
				return newList;
			}



			@Override
			protected void onPostExecute(Void result) {
				// allFiles is rebuilt as a copy of the new list's contents.
				files = fetched;
				allFiles.clear();
				for (AppLockItem item : files) {
					allFiles.add(item);

				}				

				//if grid mode
				if(gridMode){

					// The static layout id is set before the adapter is created, so the grid gets
					// the grid row layout.
					FileListAdapter.layoutId = R.layout.raw_item_grid;


					fileAdapter = new FileListAdapter(MainActivity.this,files,false);
					gridView.setVisibility(View.VISIBLE);
					gridView.setAdapter(fileAdapter); 
					// The listeners are set again on whichever view is used, so both the grid and
					// the list take clicks and long presses.
					gridView.setOnItemClickListener(MainActivity.this);
					gridView.setOnItemLongClickListener(MainActivity.this);

					// The enter animation plays only after opening a subfolder. Going back up uses
					// the exit animation from onBackPressed instead.
					if(isNavigatingIn)
						gridView.startAnimation(AnimationUtils.loadAnimation(instance, R.anim.activitychange));
				}
				else{
					FileListAdapter.layoutId = R.layout.raw_item_list;
					fileAdapter = new FileListAdapter(MainActivity.this,files,false);

					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(fileAdapter);
					listView.setOnItemClickListener(MainActivity.this);
					listView.setOnItemLongClickListener(MainActivity.this);

					if(isNavigatingIn)
						listView.startAnimation(AnimationUtils.loadAnimation(instance, R.anim.activitychange));

				}

				// Hides the placeholder once items exist. An empty folder gets the add-files hint
				// instead of the loading text.
				if( files.size() > 0)
					emptyText.setVisibility(View.GONE);				
				else {
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(getResources().getString(R.string.add_files_string));
				}

				super.onPostExecute(result);
			}

		}.execute();


	}

	/**
	 * Recolours the status bar on Lollipop and later. It swaps the normal header for the edit
	 * header with a pair of animations, and hides the header and add button once the first
	 * animation ends. Then it has the adapter show its selection controls.
	 */
	private void enterSelectionMode(int referenceIndex){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.toolbar_color_selected_dark));
		}

		headerEditContainer.setVisibility(View.VISIBLE); 
		addButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_scaledown_and_go));
		AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_scaledown_and_go);
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.header_animation);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				headerContainer.setVisibility(View.GONE); 
				addButtonContainer.setVisibility(View.GONE);

			}
		});
		headerContainer.startAnimation(anim);
		Animation animHeaderEdit = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.header_edit_animation);
		headerEditContainer.startAnimation(animHeaderEdit);

		fileAdapter.setButtonVisibility(View.VISIBLE);
		// A negative index turns selection mode on without preselecting anything.
		if(referenceIndex >= 0)
			fileAdapter.selectItem(referenceIndex);
		fileAdapter.notifyDataSetChanged(); 		

		// onBackPressed reads this flag to leave selection mode before it handles folder
		// navigation.
		selectionMode = true;

	}

	/**
	 * Undoes enterSelectionMode. The adapter drops its selection controls and selected items. The
	 * add button and normal header come back with reverse animations, and the edit header is
	 * hidden when its animation ends.
	 */
	private void exitSelectionMode(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
		}
		selectionMode = false;

		fileAdapter.setButtonVisibility(View.GONE);
		fileAdapter.clearSelection();
		fileAdapter.notifyDataSetChanged(); 

		addButtonContainer.setVisibility(View.VISIBLE); 
		addButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_scaleup_and_come));
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rev_header_animation);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				headerEditContainer.setVisibility(View.GONE);
			}
		});	
		headerEditContainer.startAnimation(anim); 
		headerContainer.setVisibility(View.VISIBLE);
		Animation animHeaderEdit = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rev_header_edit_animation);
		headerContainer.startAnimation(animHeaderEdit);

	}

	/**
	 * Puts a folder-type item for the given path at position 0 of the shown list without touching
	 * the disk. The next loadFiles rebuilds the list without it.
	 */
	public void addIntruderSelfie(String intruderSelfiePath) {
		// Inserted at the top with isFile false, so a tap opens it as a folder.
		files.add(0, new AppLockItem(intruderSelfiePath,false,"IntruderSelfie",false, AppPaths.TYPE_FOLDER)); 
		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * Each time, a new popup is built and anchored under the sort button.
	 */
	private void showSortPopup(){
		sortPopup = new PopupWindow(this);
		// two groups of sort radio buttons, two buttons each
		View view = getLayoutInflater().inflate(R.layout.sort_popup,null);


		RadioButton rbNew = (RadioButton)view.findViewById(R.id.radioNew);
		RadioButton rbOld = (RadioButton)view.findViewById(R.id.radioOld);
		RadioButton rbDir = (RadioButton)view.findViewById(R.id.radioFolders);
		RadioButton rbFIle = (RadioButton)view.findViewById(R.id.radioFiles);

		// The radio buttons are checked before the listeners are attached, so these setChecked
		// calls do not trigger a re-sort.
		if(isNewFirst)
			rbNew.setChecked(true);
		else
			rbOld.setChecked(true);

		if(foldersFirst)
			rbDir.setChecked(true);
		else
			rbFIle.setChecked(true);

		RadioGroup radioGrpNewOld = (RadioGroup)view.findViewById(R.id.radioGroup1);
		RadioGroup radioGrpDirFile = (RadioGroup)view.findViewById(R.id.radioGroup2);
		
		radioGrpNewOld.setOnCheckedChangeListener(sortChangeListener);
		radioGrpDirFile.setOnCheckedChangeListener(sortChangeListener);

		sortPopup.setContentView(view);
		sortPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT );

		// Outside-touchable and focusable let a tap outside the popup close it. The empty
		// BitmapDrawable supplies the background the popup is drawn with.
		sortPopup.setBackgroundDrawable(new BitmapDrawable());
		sortPopup.setOutsideTouchable(true);
		sortPopup.setFocusable(true);

		sortPopup.setWidth((int)AppLockHelper.dpToPx(150,this));
		// The popup is 150 dp wide and drops from the sort button, moved 10 px right and 50 dp up.
		sortPopup.showAsDropDown(findViewById(R.id.rlSort), 10, -(int)AppLockHelper.dpToPx(50,this));

	}


	/**
	 * Re-sorts files in place without reading the disk. It relies on the list already holding the
	 * order of the previous choice, so reversing each group switches between oldest-first and
	 * newest-first. Example: with A, B, C oldest first, choosing newest gives C, B, A. A change of
	 * group order keeps each group as it is.
	 */
	class SortChangeListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {
			case R.id.radioFiles:
				foldersFirst = false; 
				break;
			case R.id.radioFolders:
				foldersFirst = true;
				break;
			case R.id.radioNew:
				isNewFirst = true;
				break;
			case R.id.radioOld:
				isNewFirst = false;
				break;

			default:
				break;
			}

			ArrayList<AppLockItem> dirList = new ArrayList<>();
			ArrayList<AppLockItem> fileList = new ArrayList<>();
			// Items are split back into files (isFile) and everything else, matching the two
			// groups that fetchFiles builds.
			for (AppLockItem item : files) {
				if (item.isFile) {
					fileList.add(item);
				} else {
					dirList.add(item);
				}				
			}

			// Only the new/old group reverses items. The folders/files group changes only which
			// group is appended first.
			if (checkedId == R.id.radioNew || checkedId == R.id.radioOld) {
				if (!dirList.isEmpty()) {
					Collections.reverse(dirList);
				}
				if (!fileList.isEmpty()) {
					Collections.reverse(fileList);
				}
			}

			files.clear();
			if (foldersFirst) {
				files.addAll(dirList);
				files.addAll(fileList);
			} else {
				files.addAll(fileList);
				files.addAll(dirList);
			}

			if(gridMode)
				gridView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
			else
				listView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));

			fileAdapter.notifyDataSetChanged();
			// The new choice is saved, so the next loadFiles and the next launch use the same
			// order. The popup closes after each change.
			prefsEditor.putBoolean("isNewFirst", isNewFirst);
			prefsEditor.putBoolean("foldersFirst", foldersFirst);
			prefsEditor.commit();
			sortPopup.dismiss();
		}

	}

	/**
	 * Deletes one item, file or folder, in the background, then removes it from the shown list.
	 * The horizontal progress dialog stays up and cannot be cancelled until the task ends.
	 */
	public class DeleteItemTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;
		AppLockItem item; 
		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("It takes a while, depending on file size");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();

			super.onPreExecute();
		}
		public DeleteItemTask(AppLockItem item) {
			this.item = item;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A folder is emptied by deleteRecursively and then deleted itself. The result of
			// delete is not checked.
			File file = new File(item.path);
			if (file.isDirectory()) {

				//delete folder contents first .
				deleteRecursively(file);

				file.delete();

			}
			else {
				file.delete();
			}

			return null; 
		}
		@Override
		protected void onPostExecute(Void result) {
			try{
				if(progressDialog!=null)
					if(progressDialog.isShowing())
						progressDialog.dismiss();
			} 
			catch(Exception e){}

			// The shown list changes on the UI thread only: a ListView that lays out between a
			// background change and the notify throws IllegalStateException.
			files.remove(item);
			fileAdapter.notifyDataSetChanged();

			// Shows the add-files hint if this was the last item.
			updateEmptyState();
			super.onPostExecute(result);
		}

	}

	/**
	 * Deletes every selected item in turn. The progress bar's maximum is the item count, and one
	 * step is published per item: for 3 items it moves 1, 2, 3.
	 */
	class DeleteSelectedTask extends AsyncTask<Void, Integer, Void>{

		ProgressDialog progressDialog;
		ArrayList<AppLockItem> listToDelete;

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("It takes a while, depending on file size");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();

			// listToDelete is set in the constructor, so it is already there when execute() calls
			// onPreExecute.
			progressDialog.setMax(listToDelete.size());

			super.onPreExecute();
		}
		public DeleteSelectedTask(ArrayList<AppLockItem> items) {
			listToDelete = items; 
		}

		@Override
		protected Void doInBackground(Void... params) {
			int count = 0; 
			for (AppLockItem item : listToDelete) {

				File file = new File(item.path);
				if (file.isDirectory()) {
					//delete folder contents first .
					deleteRecursively(file);

					file.delete();
				}
				else {
					file.delete();
				}

				count++;
				publishProgress(count);
			}	
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				if(progressDialog!=null)
					if(progressDialog.isShowing())
						progressDialog.dismiss();
			} 
			catch(Exception e){}

			files.removeAll(listToDelete); // on the UI thread, as in DeleteItemTask
			// The adapter leaves selection mode, and one notify then redraws it without the
			// deleted items.
			exitSelectionMode();
			fileAdapter.notifyDataSetChanged();

			updateEmptyState();
			super.onPostExecute(result);
		}

	}


	/**
	 * Restores one item by moving it from the vault tree into the tree under
	 * AppPaths.externalPath, then removes it from the shown list.
	 */
	class RestoreItemTask extends AsyncTask<Void, String, File>{ // restores a single item

		ProgressDialog progressDialog;
		AppLockItem item; 
		int fileCount; 
		String mimeType; 

		@Override
		protected void onPreExecute() {

			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
				progressDialog = new ProgressDialog(MainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
			} 
			else {
				progressDialog = new ProgressDialog(MainActivity.this);
			}
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Restoring ...");
			progressDialog.setMessage("please do not press home button or Lock the screen.");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			progressDialog.show();

			super.onPreExecute();
		}
		public RestoreItemTask(AppLockItem item) {
			this.item = item;

			File file = new File(this.item.path);
			// Runs on the thread that builds the task. countFiles walks the whole tree beneath the
			// item, so a large folder is counted before the dialog appears.
			countFiles(file); 
		}

		/**
		 * Counts every entry at every depth, folders included. Example: a folder holding two files
		 * and one subfolder with one file gives 4. An unreadable folder lists as null and adds
		 * nothing.
		 */
		private void countFiles(File folder) {
			File[] list = folder.listFiles();
			if (list != null)
				for (File f : list) {
					fileCount++;
					if (f.isDirectory()) {
						countFiles(f);
					}
				}		
		}

		@Override
		protected File doInBackground(Void... params) {

			// There are three cases. A file is restored directly; a folder with entries is
			// restored and then deleted; an empty folder is only deleted.
			File file = new File(item.path);
			if (!file.isDirectory()) {
				restoreFile(file);					
			}else if (file.list().length > 0) {
				restoreFolderContents(file);
				file.delete();
			} else {
				file.delete();
			}

			// The restored place, which onPostExecute hands to the media scanner.
			return new File(file.getAbsolutePath().replace(AppPaths.rootPath, AppPaths.externalPath)); 
		}


		/**
		 * Walks depth-first, restoring each file and then deleting the subfolder. File.delete
		 * fails on a folder that still holds anything, so a folder where a file failed to restore
		 * stays in the vault.
		 */
		private void restoreFolderContents(File folder) {
			for(File childFile: folder.listFiles()){
				if(childFile.isDirectory() ){
					restoreFolderContents(childFile);

					childFile.delete();
				}
				else
					restoreFile(childFile);					

			}				
		}


		/**
		 * Picks the mime type from the extension as fetchFiles does. It maps the path into the
		 * restore tree by replacing the rootPath text with externalPath, moves the file, and tells
		 * the media scanner about images and videos.
		 */
		private void restoreFile(File fileToRestore) {
			String existPath = fileToRestore.getAbsolutePath();
			String fileName = fileToRestore.getName().toLowerCase();
			String dotExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());


			if(dotExtension.equals("jpg") || dotExtension.equals("jpeg") || dotExtension.equals("png") || dotExtension.equals("gif") )
				mimeType = "image/*";
			else if(dotExtension.equals("mp4") || dotExtension.equals("3gp") || dotExtension.equals("avi") || dotExtension.equals("mkv") || dotExtension.equals("wmv") )
				mimeType = "video/*";
			else if(dotExtension.equals("txt"))
				mimeType = ""; 
			else {//future default
				mimeType = "";
			}

			// Since rootPath is the folder being browsed, only the part of the path below it is
			// kept. Example: with rootPath ".../Trip", the vault file ".../Trip/x/a.jpg" becomes
			// "<externalPath>/x/a.jpg". replace acts on every occurrence of the rootPath text in
			// the path.
			String newPath = existPath.replace(AppPaths.rootPath, AppPaths.externalPath);

			File restoredFile = new File(newPath);
			File restoredDir = restoredFile.getParentFile();
			if (!restoredDir.exists()) {
				restoredDir.mkdirs();
			}

			// renameTo is tried first and is cheap on one file system. It can fail between
			// internal and external storage, and then the bytes are copied and the source deleted.
			if(!fileToRestore.renameTo(restoredFile)){// rename failed, copy instead

				InputStream inStream = null;
				OutputStream outStream = null;
				try {
					inStream = new FileInputStream(fileToRestore);
					outStream = new FileOutputStream(restoredFile);

					//progress change
					byte[] buffer = new byte[1024]; 
					long bytesWritten = 0;
					int read;
					// For a FileInputStream, available() gives the remaining byte count, which
					// serves as the file length. Example: a 2048-byte file reports 50 after the
					// first 1024-byte read. A zero-length file returns -1 on the first read, so no
					// division by zero occurs. bytesWritten is a long, so the multiplication by
					// 100 cannot overflow an int.
					int fileLength = inStream.available();

					while ((read = inStream.read(buffer)) != -1) {		
						bytesWritten += read; 
						int progress = (int)((bytesWritten * 100)/fileLength);
						publishProgress(String.valueOf(progress));
						outStream.write(buffer, 0, read);
					}

					outStream.flush();
					outStream.close();
					inStream.close();

					// After a copy the source is deleted so the file no longer sits in the vault.
					// deleteQuietly is the second attempt and reports nothing.
					if(!fileToRestore.delete())// failed .. try delete forcefully
						FileUtils.deleteQuietly(fileToRestore); 
					//notify gallery
					if(mimeType.length() > 2)
						AppLockHelper.notifyMediaScanner(getApplicationContext(), restoredFile, mimeType);

				} catch (Exception e) {
					// The failed copy's streams are closed, then a last attempt via
					// FileUtils.moveFile. On failure the user is told on the UI thread.
					IOUtils.closeQuietly(inStream);
					IOUtils.closeQuietly(outStream);
					try {
						FileUtils.moveFile(fileToRestore, restoredFile);
						if(mimeType.length() > 2)
							AppLockHelper.notifyMediaScanner(getApplicationContext(), restoredFile, mimeType);
					} catch (IOException e2) {
						//failed restoring to destination .
						runOnUiThread(new RestoreFailedToast());
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Progress travels as text and is parsed back to an int here, on the UI thread.
			progressDialog.setProgress(Integer.parseInt(progress[0]));
			super.onProgressUpdate(progress); 
		}
		@Override
		protected void onPostExecute(File result) {
			try{
				// Resets the restore target to the default on primary storage, so a path chosen
				// from the restore dialog does not carry over to the next restore.
				AppPaths.externalPath = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name);
				if(progressDialog!=null)
					if(progressDialog.isShowing())
						progressDialog.dismiss();
			}
			catch(Exception e){}
			Log.e("vaultdev","test");
			files.remove(item); // on the UI thread, as in DeleteItemTask
			fileAdapter.notifyDataSetChanged();

			updateEmptyState();
			// Scans the restored top-level item with the mimeType from the last file restored.
			AppLockHelper.notifyMediaScanner(getApplicationContext(), result, mimeType);
			Toast.makeText(MainActivity.this, "File restored" , Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}


		/**
		 * Restore failures happen in doInBackground. The toast is posted through runOnUiThread,
		 * because a Toast has to be shown from the main thread.
		 */
		class RestoreFailedToast implements Runnable{

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), "Exception,File Export failed..", Toast.LENGTH_LONG).show();
			}
		}



	}



	/**
	 * Restores every selected item with the same move-or-copy steps as RestoreItemTask. It shows
	 * an "i/total" counter and a NumberProgressBar that restarts for each file. When done, it
	 * drops the items from the list, resets externalPath and calls onBackPressed.
	 */
	class RestoreSelectedTask extends AsyncTask<Void, Integer, Void>{

		ProgressDialog progressDialog;
		NumberProgressBar progressBar; 
		ArrayList<AppLockItem> listToRestore;

		/**
		 * lastProgress starts at -1, so the first 0 that is published is drawn.
		 */
		int lastProgress = -1;
		int currentIndex = 1; 
		int totalCount;

		String mimeType; 
		TextView fileNumber; 
		long totalBytes; 

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(MainActivity.this);
			View mView = getLayoutInflater().inflate(R.layout.progress_dialog, null);

			progressDialog.show();
			progressDialog.setContentView(mView);
			progressDialog.setCancelable(false);

			progressBar = (NumberProgressBar) mView.findViewById(R.id.progressBar1);
			TextView tv = (TextView) mView.findViewById(R.id.textView2); 

			TextView title = (TextView)mView.findViewById(R.id.tvTitle); 
			title.setText("Unhiding..");

			fileNumber = (TextView) mView.findViewById(R.id.tvCount);
			//set text update
			totalCount = listToRestore.size();
			fileNumber.setText("1"+"/"+totalCount);
			fileNumber.setTypeface(AppLockHelper.typeface); 
			tv.setTypeface(AppLockHelper.typeface); 

			tv.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.textslidedown));

			super.onPreExecute();
		}

		public RestoreSelectedTask(ArrayList<AppLockItem> items) {
			listToRestore = items; 		
		}

		@Override
		protected Void doInBackground(Void... params) {

			for (AppLockItem item : listToRestore) {

				final File file = new File(item.path);

				// The counter view may only be changed on the UI thread, so the text is posted
				// there. It adds "(directory)" when the current item is a folder.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(file.isDirectory())
							fileNumber.setText(currentIndex+"/"+totalCount +"\n(directory)");
						else
							fileNumber.setText(currentIndex+"/"+totalCount);
					}
				});

				// The same three cases as in RestoreItemTask: a file, a folder with entries, or an
				// empty folder.
				if (!file.isDirectory()) {
					restoreFile(file);					
				}else if (file.list().length > 0) {
					restoreFolderContents(file);
					file.delete();
				} else {
					file.delete();
				}
				// The 0 rewinds the bar after each selected item (see onProgressUpdate).
				publishProgress(0);
				currentIndex++;
			}	
			return null;
		}


		/**
		 * Matches RestoreItemTask.restoreFile, except that progress is published as an Integer
		 * percentage straight to the number bar.
		 */
		private void restoreFile(File fileToRestore) {
			String existPath = fileToRestore.getAbsolutePath();
			String fileName = fileToRestore.getName().toLowerCase();
			String dotExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());


			if(dotExtension.equals("jpg") || dotExtension.equals("jpeg") || dotExtension.equals("png") || dotExtension.equals("gif") )
				mimeType = "image/*";
			else if(dotExtension.equals("mp4") || dotExtension.equals("3gp") || dotExtension.equals("avi") || dotExtension.equals("mkv") || dotExtension.equals("wmv") )
				mimeType = "video/*";
			else if(dotExtension.equals("txt"))
				mimeType = ""; 
			else {//future default
				mimeType = "";
			}

			String newPath = existPath.replace(AppPaths.rootPath, AppPaths.externalPath);

			File restoredFile = new File(newPath);
			File restoredDir = restoredFile.getParentFile();
			if (!restoredDir.exists()) {
				restoredDir.mkdirs();
			}

			if(!fileToRestore.renameTo(restoredFile)){// rename failed, copy instead

				InputStream inStream = null;
				OutputStream outStream = null;
				try {
					inStream = new FileInputStream(fileToRestore);
					outStream = new FileOutputStream(restoredFile);

					//progress change
					byte[] buffer = new byte[1024]; 
					long bytesWritten = 0;
					int read;
					int fileLength = inStream.available();

					while ((read = inStream.read(buffer)) != -1) {		
						bytesWritten += read; 
						// Example: after 512 bytes of a 1024-byte file, progress is 50. Duplicate
						// percentages from small files are dropped in onProgressUpdate.
						int progress = (int)((bytesWritten * 100)/fileLength);
						publishProgress(progress);
						outStream.write(buffer, 0, read);
					}

					outStream.flush();
					outStream.close();
					inStream.close();

					if(!fileToRestore.delete())// failed .. try delete forcefully
						FileUtils.deleteQuietly(fileToRestore); 
					//notify gallery
					if(mimeType.length() > 2)
						AppLockHelper.notifyMediaScanner(getApplicationContext(), restoredFile, mimeType);

				} catch (Exception e) {
					// If the streamed copy threw, its streams are closed and commons-io moveFile is
					// tried, which renames or copies and then deletes. If that also fails, the user
					// gets a toast and the source is left where it was.
					IOUtils.closeQuietly(inStream);
					IOUtils.closeQuietly(outStream);
					try {
						FileUtils.moveFile(fileToRestore, restoredFile);
						if(mimeType.length() > 2)
							AppLockHelper.notifyMediaScanner(getApplicationContext(), restoredFile, mimeType);
					} catch (IOException e2) {
						//failed restoring to destination .
						runOnUiThread(new RestoreSelectedFailedToast());
					}
				}
			}
		}


		@Override
		protected void onProgressUpdate(Integer... values) {
			int currentProgress = values[0];
			// Only forward movement is drawn, so repeated or smaller values within one file are
			// ignored. A 0, published before each file, resets lastProgress to -1 here on the UI
			// thread, after any updates still queued from the last file, so it passes
			// (0 - (-1) = 1) and rewinds the bar.
			if(currentProgress == 0)
				lastProgress = -1;
			if(currentProgress - lastProgress > 0){
				progressBar.setProgress(values[0]);
				lastProgress = currentProgress; 
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {

			try{
				AppPaths.externalPath = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name);
				if(progressDialog!=null)
					if(progressDialog.isShowing())
						progressDialog.dismiss();
			}
			catch(Exception e){}

			// removeAll drops each restored item from the shown list. On the UI thread, as in
			// DeleteItemTask.
			files.removeAll(listToRestore); // on the UI thread, as in DeleteItemTask
			fileAdapter.notifyDataSetChanged();

			updateEmptyState();
			// selectionMode is still set after a restore started from the edit header, so this
			// call only leaves selection mode and does not go up a folder.
			onBackPressed();
			Toast.makeText(MainActivity.this, "Files are restored" , Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}

		/**
		 * Walks depth-first like RestoreItemTask's version. It also publishes 0 before each file,
		 * so the bar restarts for every file inside a selected folder.
		 */
		private void restoreFolderContents(File folder) {

			for(File childFile: folder.listFiles()){
				if(childFile.isDirectory() ){
					restoreFolderContents(childFile);

					childFile.delete();
				}
				else
				{
					// Rewind the bar for each file inside a folder (see onProgressUpdate).
					publishProgress(0);
					restoreFile(childFile);					
				}
			}				
		}

		class RestoreSelectedFailedToast implements Runnable{

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), "Exception,File Export Failed..", Toast.LENGTH_LONG).show();
			}
		}

	}


	/**
	 * Used by onBackPressed. It reloads the now parent rootPath only after the exit animation
	 * ends, so the old items stay visible while they animate out.
	 */
	class ReloadAfterAnimation implements AnimationListener{

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			loadFiles();
		}
	}


	/**
	 * Posted with a 1000 ms delay from onCreate. It shows the forget-hint dialog, which receives
	 * the shared editor to store its choice.
	 */
	class DelayedRatePrompt implements Runnable{

		@Override
		public void run() {
			DialogUtils.showForgetHintDialog(MainActivity.instance, prefsEditor); 
		}
	}

	/**
	 * The banner container becomes visible only once an ad has actually loaded, so no empty space
	 * shows before then.
	 */
	class AdLoadListener extends AdListener{
		@Override
		public void onAdLoaded() {
			adContainer.setVisibility(View.VISIBLE);
			super.onAdLoaded();
		}
	}


	///------------Safety related ---

	//telephone section
	TelephonyManager telephonyManager;
	PowerManager powerManager;

	/**
	 * Runs 1000 ms after onStop. It finishes the activity if a call is active or another package
	 * is in the foreground. If the screen is off, it also restarts CalculatorActivity with
	 * CLEAR_TOP. Exceptions are only printed.
	 */
	class SecurityCheckTask extends TimerTask{

		@Override
		public void run() {
			try{
				// first check for telephone idle state 
				if(AppLockHelper.isInCall(telephonyManager) || 
						!AppLockHelper.getForegroundPackage(getApplicationContext()).equals(getPackageName()))
					finish(); 
				if(!AppLockHelper.isScreenOn(powerManager))
				{
					finish();//recreate again .
					Intent in = new Intent(getApplicationContext(),CalculatorActivity.class);		
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				}
			}				
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	//-------------face down 
	int faceDownAction;
	Sensor accelerometer;
	/**
	 * Name of the vault root folder under getFilesDir(). onBackPressed treats a folder with this
	 * name as the top and closes the activity there.
	 */
	private String LOCK_FOLDER_NAME = "locker1762";

	SensorManager sensorManager; 
	boolean sensorTriggered; 
	String shortcutUrl; 
	/**
	 * One listener instance is kept in a field, so that onStop can unregister exactly the object
	 * that onCreate and onResume register.
	 */
	private SensorEventListener sensorListener = new SensorListener(); 
	class SensorListener implements SensorEventListener{

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) { 
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try{
				// At rest, z is about plus or minus gravity (9.81 m/s²). A reading between 9 and
				// 10 (face up) does nothing. A reading between -10 and -9 (face down) runs the
				// action: -9.6 triggers it, while -8.5 from a tilted phone does not.
				float zAxis = event.values[2]; // positive = facing sky, negative = facing down

				if(zAxis > 9 && zAxis < 10 );
				else if(zAxis > -10 && zAxis < -9){//face down and not already triggered
					// sensorTriggered stops repeated readings from acting again; onResume clears
					// it, so the face-down action runs once each time the screen is shown.
					if(sensorTriggered)
						return;
					//else trigger it
					sensorTriggered = true;
					// Action 1 launches the package stored under "Package_Name". Action 2 opens
					// the URL stored under "URL_Name" in a viewer. Action 0 sends the user to the
					// home screen. Any exception, such as a missing app or URL, is swallowed.
					if(faceDownAction == 1){
						AppLockHelper.launchApp(getApplicationContext(),getPackageManager(), prefs.getString("Package_Name", null));
					}
					if(faceDownAction == 2){
						//load url
						shortcutUrl = prefs.getString("URL_Name", null);
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shortcutUrl )));
					}


					if(faceDownAction == 0){
						//goto home screen . 
						Intent i = new Intent(Intent.ACTION_MAIN); i.addCategory(Intent.CATEGORY_HOME); i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				}
			}catch(Exception e){}
		}


	}

}
