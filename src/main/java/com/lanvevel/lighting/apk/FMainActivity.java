package com.lanvevel.lighting.apk;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Main screen: two fragments in a pager with swiping turned off, a bound MeshService, Bluetooth LE
 * scanning and the location permission flow. The fragments send string commands through
 * showMessage and onEvent, which are compared with == against literals and then call MeshService
 * (connect, disconnect, LED packets) or post Runnables on handler. Scanning starts in onResume and
 * stops in onStop and onDestroy, and the scanning flag keeps it from being started or stopped
 * twice. checkLocationPermission requests permission with code 2 and runs again from
 * onRequestPermissionsResult; a disabled location service brings up a settings dialog. onStop
 * saves connection info, disconnects everything and clears the scan lists, and onDestroy unbinds
 * the service and ends the process.
 */
public class FMainActivity  extends FragmentActivity implements CommandListener, EventCallback {
static final String TAG = "FMainActivity";	

private FHomeFragmentNew homeFragment;
private FDetialFragment detailFragment;

FCustomViewPager pager;
public MeshService meshService;

private ImageView logoView;
ImageView controlIcon, lampsIcon;
/**
 * Filled in onCreate with the home fragment first and the detail fragment second.
 */
ArrayList fragments;
  
BluetoothAdapter bluetoothAdapter;
Handler handler = new Handler();
/**
 * Tracks the last start or stop call, so lifecycle methods only stop a running scan and only start
 * a stopped one.
 */
boolean scanning = false;
String pendingCommand = null;
String lastMessage = "";

/**
 * Read by updateCtlLampUI: 0 selects the control icons and any other value selects the lamps
 * icons.
 */
int tabIndex = 0;
private int defaultTab =  1;

public FirebaseAnalytics analytics;

//other settings
Runnable pendingRunnable;
int[] delays = {0, 300, 600, 900, 1200};
int retryCount = 0;

void setScanning(boolean enable) {
	// With no adapter nothing changes, including scanning, so it stays false and each onResume
	// tries again.
	if(bluetoothAdapter == null) {
		Log.d(TAG, "!!!error!!!! mBTAdapter=null");
		return;
	}
	
	Log.d(TAG, " mBTAdapter = " + bluetoothAdapter);
	
    if (enable) {
    	scanning = true;
	    // Start and stop pass the same callback instance, because stopLeScan stops the scan that
	    // was started with that callback.
	    bluetoothAdapter.startLeScan(leScanCallback);
    } else {
    	scanning = false;
        bluetoothAdapter.stopLeScan(leScanCallback);
    }
}

/**
 * Sends a broadcast that carries only the action, with no extras.
 */
void sendActionBroadcast(String action) {
	Intent intent = new Intent();
	intent.setAction(action);
	sendBroadcast(intent);
}

private static boolean isLocationEnabled(Context context){
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    // Location counts as on when either the GPS or the network provider is on.
    return gps_enabled || network_enabled;
}

//permit coarse location in android os 6.0
final Boolean checkLocationPermission(){
	String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
	String permission2 = Manifest.permission.ACCESS_FINE_LOCATION;
    Boolean checkStep1 = true;
    // Below Android 6.0 (API 23) no runtime prompt is needed, so the method returns true at once.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
        //step1
        int checkCallPhonePermission = ContextCompat.checkSelfPermission(this,permission);
        if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
            // Asks for coarse and fine location together with code 2; only the coarse permission
            // is checked here and in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,new String[]{permission, permission2},2);
            checkStep1 = false;
        }

        // Returns false while the permission prompt is still pending. The check runs again once
        // the permission is granted, from onRequestPermissionsResult for request code 2.
        if(!checkStep1) {
            Log.d(TAG, "!!!attention!!! checkLocationStep1 is failed.");
            return false;

        } else {
            //step2
            //check location is enabled
            if(!isLocationEnabled(getApplicationContext())) {
                Log.d(TAG, "!!!attention!!! checkLocationStep2 is failed.");
                showLocationSettingsDialog();
                return false;
            }
        }

        return true;
    }
    return true;
}

// Highlights the icon of the selected tab and logs the tab change
void updateCtlLampUI(int page) {
	// The page argument appears only in logs; the branch follows tabIndex, so callers must set
	// tabIndex before calling.
	Bundle params;
	String event;
	if(tabIndex == 0) {
		controlIcon.setImageResource(R.drawable.control);
		lampsIcon.setImageResource(R.drawable.lamps_off);
		Log.d(TAG, "updateCtlLampUI control: " + page);
		params = new Bundle();
		params.putString("my_message", "control tab is pressed");
		event = "control";
	} else {
		controlIcon.setImageResource(R.drawable.control_off);
		lampsIcon.setImageResource(R.drawable.lamps);
		Log.d(TAG, "updateCtlLampUI lamps: " + page);
		params = new Bundle();
		params.putString("my_message", "lamps tab is pressed");
		event = "lamps";
	}
	// One analytics event per tab change, named "control" or "lamps".
	analytics.logEvent(event, params);
}

/**
 * Offers Cancel or Settings; the listeners each get this activity.
 */
private void showLocationSettingsDialog(){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Note");
    builder.setMessage("App need location permission in android 6.0+, please open it.");
    builder.setNegativeButton("Cancel", new LocationCancelListener(this));
    builder.setPositiveButton("Settings", new LocationSettingsListener(this));
    // Create the AlertDialog object and show it
    builder.create().show();
}

// The later setAction replaces the enable request with a discoverable request
void requestBluetoothDiscoverable() {
	Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	intent.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
	// onActivityResult has no branch for code 100, so this result only reaches the superclass.
	startActivityForResult(intent, 100);
}

/**
 * Kept as fields so that showMessage can cancel pending runs with removeCallbacks before posting
 * them again.
 */
private Runnable rescanDelayed = new DelayedRescanTask(this);
private Runnable rescanNow = new ImmediateRescanTask(this);

Runnable splashTask = new SplashTask(this);
Runnable addAllTask = new AddAllTask(this);
Runnable disconnectAllTask = new DisconnectAllTask(this);

/**
 * Created once so the same instance reaches both startLeScan and stopLeScan.
 */
private BluetoothAdapter.LeScanCallback leScanCallback = new LeScanCallbackImpl(this);

@Override
public final void showMessage(String command, String data) {
	Log.d(TAG, "====>>>>>> showMessage " + command + " data: " + data);
	// Commands are matched with ==, so a branch is taken only when the caller passes the same
	// interned string, such as a literal.
	if(command == "AddAll") {
		Log.d(TAG, "Add all");
		
		// AddAll runs only while fewer than 5 GATT links are open; with 5 or more it only logs.
		if(MeshService.gattMap.size() < 5) {
			handler.postDelayed(addAllTask, 100);
		} else 
			Log.d(TAG, "$$$$ mBTGattMap.size() = " + MeshService.gattMap.size() + " max links is 5");
			
	} else if(command == "disconTarget") {
		Log.d(TAG, "===^^^ start to disconnect remote device.");
		meshService.disconnect(data);
		
	} else if(command == "connectTarget") {
		Log.d(TAG, "===^^^ start to connect remote device.");
		meshService.connect(data);
		
	} else if(command == "maxLinks") {
		Log.d(TAG, "=== command: " + command);
		Toast.makeText(this, "Max links is: " + 5, Toast.LENGTH_SHORT).show();
		
	} else if(command == "stopScan") {
		Log.d(TAG, "=== command: " + command);
		setScanning(false);
		
	} else if(command == "reScan") {
		Log.d(TAG, "=== command: " + command);
		
		// Removing both tasks first means repeated reScan calls cancel each other; two calls 200
		// ms apart leave one immediate run and one delayed run 700 ms after the first call.
		handler.removeCallbacks(rescanNow);
    	handler.removeCallbacks(rescanDelayed);
    	handler.postDelayed(rescanNow, 0);
    	handler.postDelayed(rescanDelayed, 500);
    	
	} else if(command == "none") {
		Log.d(TAG, "=== command: " + command);		
		// "none" brings the pager back to the first page, the home fragment.
		pager.setCurrentItem(0);
	}

}

@Override
public final void onEvent(String cmd, String data, String addr) {
	Log.d(TAG, " cmd: " + cmd + " data: " + data);
	
	// cmd and data are compared with ==, so only callers that pass string literals reach these
	// branches.
	if(cmd == "ONOFF") {
		Log.d(TAG, "#### pwm: " + homeFragment.selectedLevel + " addr:" + addr);
    	if(data == "ON") {
    		// The packet is built into the static MeshService.ledControlPacket and sent on the
    		// next line, so building and sending must stay in that order.
    		MeshService.makeLedControlPacket(1, homeFragment.selectedLevel);
    		meshService.sendPwmData(addr, MeshService.ledControlPacket);
    		
    		Bundle params = new Bundle();

            // The analytics level comes from selectedLevel: 10→20, 25→40, 50→60, 75→80, 100→100.
            // Any other value is logged as 20.
            int level = 20;
            switch(homeFragment.selectedLevel) {
                case 10:
                    level = 20;
                    break;
                case 25:
                    level = 40;
                    break;
                case 50:
                    level = 60;
                    break;
                case 75:
                    level = 80;
                    break;
                case 100:
                    level = 100;
                    break;
                default:
                    level = 20;
                    break;
            }

            params.putString("my_message", "light:" +Integer.toString(level));
            analytics.logEvent("light"+Integer.toString(level), params);

    	} else {
    		// Any data other than the literal "ON" builds an off packet (first argument 0) with
    		// the current level.
    		MeshService.makeLedControlPacket(0, homeFragment.selectedLevel);
    		meshService.sendPwmData(addr, MeshService.ledControlPacket);    		
    	}
    	    	
    } else if(cmd == "PWM") {
    	// data must be a decimal integer, otherwise parseInt throws NumberFormatException; the
    	// packet goes to every connected device.
    	MeshService.makeLedControlPacket(1, Integer.parseInt(data));
    	meshService.sendPwmDataAll(MeshService.ledControlPacket);
    	    	
    } else if(cmd == "Connection") {
    	if(data == "disconAll") {
    		Log.d(TAG, "===^^^ start to disconnect all devices.");
    		// Posted with no delay, so the disconnect runs after the current call returns rather
    		// than inside it.
    		handler.postDelayed(disconnectAllTask, 0);
    		
    	} 
    } else if(cmd == "search"){
    	// "search" switches to the second page, the detail fragment, which then seeds its list and
    	// asks for a rescan.
    	pager.setCurrentItem(1);
    	
    } else if(cmd == "broadcast"){
    	
    	Log.d(TAG, ">>> broadcast " + data);
    	
    	Intent intent = new Intent();
    	// The action comes straight from data, so the fragment chooses which broadcast is sent.
    	intent.setAction(data);
        sendBroadcast(intent);
    	
    }    
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	Log.d(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);
	
    if (requestCode == 1) {
        // RESULT_CANCELED returns before super.onActivityResult is called.
        if (resultCode == RESULT_CANCELED) {
            return;
        } else {
            // On any result other than cancel, the location check runs again.
            checkLocationPermission();
        }

    } else if(requestCode == 3) {
        // Code 3 checks again after the user returns; if location is still off, the dialog appears
        // again.
        if(!isLocationEnabled(getApplicationContext())) {
            //location is turned off
            showLocationSettingsDialog();
        }
    }
    
    super.onActivityResult(requestCode, resultCode, data);
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the first result, coarse location, is checked; a denial ends the flow without a
    // message.
    if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        checkLocationPermission();
    }
}

// A control page the framework restored in super.onCreate is the one shown, so onCreate keeps it.
@Override
public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
    if (fragment instanceof FHomeFragmentNew) homeFragment = (FHomeFragmentNew) fragment;
}

/**
 * Bound in onCreate and unbound in onDestroy.
 */
private final ServiceConnection serviceConnection = new MeshServiceConnection(this);

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "onCreate");
    
    // Called after super.onCreate but before setContentView; Android rejects a window feature
    // request once content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    setContentView(R.layout.f_activity_main);
    
    if (homeFragment == null) homeFragment = new FHomeFragmentNew();
    // Always created new, and setContext gives it this activity before the pager adds it.
    detailFragment = new FDetialFragment();
    
    detailFragment.setContext(this);
    
    fragments = new ArrayList();        
    fragments.add(homeFragment);
    fragments.add(detailFragment);
    
    pager = (FCustomViewPager)findViewById(R.id.viewpager);
    MainPagerAdapter pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
    // The adapter gets the activity, so it can read the fragments list built just above.
    pager.setAdapter(pagerAdapter);
    
    pager.setOnPageChangeListener(new MainPageChangeListener(this));

    controlIcon = (ImageView) findViewById(R.id.control);
    controlIcon.setOnClickListener(new ControlClickListener(this));
    
    lampsIcon = (ImageView) findViewById(R.id.lamps);
    // The control and lamps icons each get a click listener that holds this activity.
    lampsIcon.setOnClickListener(new LampsClickListener(this));
    
    logoView = (ImageView) findViewById(R.id.logo);
    logoView.setImageResource(R.drawable.logofirst);
    
    
    Intent gattServiceIntent = new Intent(this, MeshService.class);
    // BIND_AUTO_CREATE starts MeshService if it is not already running.
    bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);      
    
    // The splash task runs 2 seconds after creation.
    handler.postDelayed(splashTask, 2000);
    
    analytics = FirebaseAnalytics.getInstance(this);
    // Starts the permission and location flow on each creation; on API 23 and up it may show a
    // prompt or a dialog.
    checkLocationPermission();
}

@Override
protected void onDestroy() {
    super.onDestroy();
    Log.d(TAG, ">>>>!!!!  FMainActivity onDestroy");
    
    // Stops the scan first so the callback is not left registered after the activity is gone.
    if(this.scanning) setScanning(false);
    
    unbindService(serviceConnection);
        
	// Ending the process after unbinding also clears all static MeshService state before the next
	// launch.
	android.os.Process.killProcess(android.os.Process.myPid());      
    System.exit(0);
    this.finish();	
}

@Override
protected void onPause() {
    super.onPause();
    Log.d(TAG, " FMainActivity onPause");
}

@Override
protected void onResume() {
    super.onResume();
    Log.d(TAG, " FMainActivity onResume");    
    // Resets the flag that onStop sets, so normal connection handling resumes when the screen
    // comes back.
    MeshService.disconnectingAll = false;
    if(!this.scanning) setScanning(true);
}

@Override
protected void onStart() {
    super.onStart();
    Log.d(TAG, " FMainActivity onStart");        
}

@Override
protected void onStop() {
	Log.d(TAG, ">>>>!!!! FMainActivity onStop");        
	super.onStop();
	
	if(this.scanning) setScanning(false);
	
	Log.d(TAG, " FMainActivity enter onStop list: " + MeshService.deviceList.size() + 
            " addset: " + MeshService.addrSet.size() +
            " addrsetTemp: " + MeshService.readySet.size());
	
	// Set before saving and disconnecting, and reset only in onResume.
	MeshService.disconnectingAll = true;
	
	// Connection info is saved only when there are devices, so an empty session keeps the
	// previously saved info.
	if(MeshService.deviceList.size() > 0) {
	    MeshService.savePreConnectInfo();
	}
	
	// disconnectAll is static but runs only once the service is bound, which is when meshService
	// has been set.
	if(meshService != null) {				
		MeshService.disconnectAll();
	}
	
	Log.d(TAG, " FMainActivity exit onStop list: " + MeshService.deviceList.size() + 
            " addset: " + MeshService.addrSet.size() +
            " addrsetTemp: " + MeshService.readySet.size());
	
	// Clears the shared scan collections as FDetialFragment.onStop does, so both stop paths leave
	// them empty.
	MeshService.searchAddrSet.clear();
    MeshService.scanDeviceList.clear();
    
}
}
