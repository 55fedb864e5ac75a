package com.lanvevel.lighting.apk;

import android.app.Activity;
import android.content.BroadcastReceiver;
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

/**
 * Fragment holding the LED list page. onAttach requires the host activity to implement
 * EventCallback and keeps it as connectionListener. onCreate registers connectionReceiver, a
 * BleEventReceiver, for eight actions, and onDestroy unregisters it on the same activity.
 * onCreateView builds a LedListAdapter and an item click listener, each given this fragment.
 * selectedLevel is public and is read by FMainActivity.onEvent when it builds LED control packets.
 */
public class FHomeFragmentNew extends Fragment {
private ListView homeList;
public LedListAdapter homeAdapter;

FMainActivity mainActivity;
/**
 * Set to the host activity in onAttach, so it is valid from attach onward.
 */
EventCallback connectionListener;

/**
 * FMainActivity.onEvent puts this value into ON and OFF packets; its analytics mapping knows only
 * 10, 25, 50, 75 and 100 and logs any other value as 20.
 */
public int selectedLevel = 0;

@Override
public void onAttach(Activity activity) {
     super.onAttach(activity);
     mainActivity = (FMainActivity)getActivity();
     
     try {
    	 // A host that does not implement EventCallback fails at attach time, and the message
    	 // names the activity.
    	 connectionListener = (EventCallback) activity;
     } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
                 + "must implement ConnectionChange");
     }
        
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FragmentActivity activity = getActivity();
    BroadcastReceiver receiver = this.connectionReceiver;
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
    filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
    filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
    filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
    filter.addAction("com.example.bluetooth.le.ACTION_NOTIFY_DATA");
    filter.addAction("com.example.bluetooth.le.REMOTE_ADDR_NAME");
    filter.addAction("com.example.bluetooth.le.EXTRAS_LED_STATE");
    filter.addAction("com.example.bluetooth.le.REMOTE_LED_STATE_UPDATE_SCAN");
    // Registered in onCreate rather than in onResume, so connection and data broadcasts keep
    // arriving while the page is off screen or paused.
    activity.registerReceiver(receiver, filter);

}

@Override
public View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_home_new, container, false);
    homeList = (ListView) v.findViewById(R.id.lv_home);
    // A new adapter is made with each view; it and the click listener both get this fragment.
    homeAdapter = new LedListAdapter(this, getActivity());
    
    homeList.setAdapter(homeAdapter);
    homeList.setOnItemClickListener(new ListItemClickListener(this));
    return v;
}

@Override
public void onDestroy() {
    super.onDestroy();
    Log.d("FHomeFragmentNew", ">>> HomeFragment onDestroy");
    
    // Pairs with the registration in onCreate; the same activity must be used for both.
    getActivity().unregisterReceiver(connectionReceiver);
}

@Override
public void onPause() {
    super.onPause();
    Log.d("FHomeFragmentNew", ">>> HomeFragment onPause");
    
}

@Override
public void onResume() {
    super.onResume();
    Log.d("FHomeFragmentNew", ">>> HomeFragment onResume");
    
}

@Override
public void onStop() {
    super.onStop();
    Log.d("FHomeFragmentNew", ">>> HomeFragment onStop");
    
}

@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
	Log.d("FHomeFragmentNew", "===setUserVisibleHint "+ isVisibleToUser);
    super.setUserVisibleHint(isVisibleToUser);
}

/**
 * Created with the fragment, so it exists before onCreate registers it.
 */
public BroadcastReceiver connectionReceiver = new BleEventReceiver(this);

private Handler handler = new HomeHandler(this);

}
