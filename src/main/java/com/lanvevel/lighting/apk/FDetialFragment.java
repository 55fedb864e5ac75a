/*
 * Fragment that lists Bluetooth devices from the shared static lists in MeshService and asks the
 * host activity to rescan whenever it becomes visible. onAttach requires the activity to implement
 * CommandListener. onCreate gets the Bluetooth adapter and registers scanReceiver for four
 * actions, and onDestroy unregisters it. onCreateView builds the DeviceListAdapter that onResume
 * and setUserVisibleHint fill with MeshService.scanDeviceList. On becoming visible the scan list
 * and searchAddrSet are cleared, seeded from deviceList and addrSet, shown, and followed by a
 * "reScan" command. onStop clears both scan collections again, so each visit starts from the
 * seeded state.
 */
package com.lanvevel.lighting.apk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class FDetialFragment  extends Fragment {
private final String logTag = "DetialF";	
private FMainActivity mainActivity;

private ListView deviceList;

public DeviceListAdapter deviceAdapter;

private Context context;
private BluetoothAdapter bluetoothAdapter;

public static String newName;
/**
 * Set to the host activity in onAttach; setUserVisibleHint sends "reScan" through it.
 */
CommandListener commandListener;
DeviceItem scanStateHolder = null;
private boolean visible = false;

Runnable refreshTask;
Handler handler = new Handler();

/**
 * FMainActivity calls this right after constructing the fragment; the context is only used to
 * reach the Bluetooth system service.
 */
public final void setContext(Context context) {
    this.context = context;
}

@Override
public void onAttach(Activity activity) {
     super.onAttach(activity);
     mainActivity = (FMainActivity)getActivity();
     
     // A host that is not a CommandListener fails here at attach time, with its name in the
     // message, instead of at the first showMessage call.
     try {
         commandListener = (CommandListener) activity;
     } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
                 + "must implement MyListener");
     }	        
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(logTag, "onCreate FDetialFragment");
    
    // context comes from setContext; a fragment the framework restored never had it set, and takes
    // its activity.
    if (context == null) context = getActivity();
    // The application context is used to look up the Bluetooth manager; the adapter may be null,
    // which the next line logs.
    BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
    bluetoothAdapter = bluetoothManager.getAdapter();
    
    Log.e(logTag, (bluetoothAdapter == null) ? "mBTAdapter null" : "mBTAdaptOK");
    
    FragmentActivity activity = getActivity();
    BroadcastReceiver receiver = this.scanReceiver;
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.example.bluetooth.le.REMOTE_LED_STATE_UPDATE_SCAN");
    filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
    filter.addAction("com.example.bluetooth.le.DISCONNECT_REMOTE");
    filter.addAction("com.example.bluetooth.le.EXTRAS_RESCAN");
    // Registered on the activity in onCreate and unregistered in onDestroy, so scan broadcasts
    // keep arriving while the view is destroyed or the page is off screen.
    activity.registerReceiver(receiver, filter);
}

@Override
public View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    Log.d(logTag, " onCreateView");
    View v = inflater.inflate(R.layout.fragment_detial, container, false);
    
    deviceList = (ListView) v.findViewById(R.id.listView);

    // The adapter is rebuilt with each new view; it starts without items until onResume or
    // setUserVisibleHint supplies the shared list.
    deviceAdapter = new DeviceListAdapter(this, getActivity());

    deviceList.setAdapter(deviceAdapter);
    deviceList.setOnItemClickListener(new DetailItemClickListener(this));

    return v;
}

@Override
public void onDestroy() {
	super.onDestroy();
	// Must pair with the registration in onCreate on the same activity; otherwise the activity
	// keeps a reference to this receiver.
	getActivity().unregisterReceiver(scanReceiver);
    Log.d(logTag, " onDestroy FDetialFragment");
}

@Override
public void onPause() {
    super.onPause();
    Log.d(logTag, " onPause FDetialFragment");
}

@Override
public void onResume() {
    super.onResume();
    Log.d(logTag, " onResume FDetialFragment searchlistTemp: " + MeshService.scanDeviceList.size() +
                                       " addrSetTemp: " + MeshService.readySet.size() +
                                       " isVisible: " + visible);
    if(deviceAdapter != null) {
    	// Passes the shared MeshService list itself, so changes made there show up here after a
    	// refresh.
    	deviceAdapter.setItems(MeshService.scanDeviceList);
    	Log.d(logTag, " adapter notifyDataSetChanged");        
    }        	
}

@Override
public void onStart() {
    super.onStart();
    Log.d(logTag, " onStart FDetialFragment");
}

@Override
public void onStop() {
    Log.d(logTag, "onStop FDetialFragment");
    // Empties the shared scan collections when the fragment stops, so results from before the stop
    // are not shown after a return.
    MeshService.searchAddrSet.clear();
    MeshService.scanDeviceList.clear();
	super.onStop();
}

@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
	Log.d(logTag, "@@@ setUserVisibleHint "+ isVisibleToUser +
	                                  " list: " + MeshService.deviceList.size() + 
	                                  " searchTemp: " + MeshService.scanDeviceList.size());
	super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
    	visible = true;
    	Log.d(logTag, "<><> displayDevice " + MeshService.deviceList.size());    
		// Both collections are cleared before seeding; for example, with 2 entries in deviceList
		// the list shows exactly those 2 until new scan results arrive.
		MeshService.scanDeviceList.clear();
    	MeshService.searchAddrSet.clear();
    	
    	if(MeshService.deviceList.size() > 0) {
    		MeshService.scanDeviceList.addAll(MeshService.deviceList);
    		// addrSet is copied into searchAddrSet together with the devices, so the address set
    		// stays in step with the seeded list.
    		MeshService.searchAddrSet.addAll(MeshService.addrSet);
    	}
    	
    	deviceAdapter.setItems(MeshService.scanDeviceList);
    	
    	// FMainActivity.showMessage handles "reScan" by running the rescan task right away and
    	// again 500 ms later.
    	commandListener.showMessage("reScan", "");
    	
    } else {
    	visible = false;
    }
}

/**
 * Created with the fragment, so it already exists when onCreate registers it.
 */
public BroadcastReceiver scanReceiver = new DetailScanReceiver(this);
}
