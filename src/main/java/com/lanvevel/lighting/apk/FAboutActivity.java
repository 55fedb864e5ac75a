/*
 * Shows a local HTML guide in a scroll-aware web view, or moves on to FMainActivity once the guide
 * is marked as read. onCreate reads a boolean preference whose key is the device's
 * bluetooth_address setting; when it is true it starts FMainActivity and finishes. The rest of
 * onCreate still runs, loading guide.html into an FAboutWeb and attaching a web-view client, a
 * scroll listener and a title click listener. The Back key walks back through the guide's page
 * history, and when there is none it destroys the web view and ends the process.
 */
package com.lanvevel.lighting.apk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FAboutActivity extends Activity
{
FAboutWeb webView;
private LinearLayout webContainer;

private SharedPreferences.Editor preferencesEditor;
private SharedPreferences preferences;

String guideUrl = "file:///android_asset/guide.html";
Boolean alreadyRead = false;

String btAddress = "";

TextView titleView;

/**
 * Unset keys read as false, so a device that has never stored its flag is shown the guide.
 */
public final Boolean readBoolean(String name) {
	return preferences.getBoolean(name, false);
}

/**
 * Uses the editor created in onCreate, so it can only be called after onCreate; commit() writes
 * the change synchronously.
 */
public final void writeBoolean(String name, Boolean values) {
	preferencesEditor.putBoolean(name, values);
	preferencesEditor.commit();
}

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.f_activity_about);

    // The Bluetooth address is the preference key that readBoolean and writeBoolean use for the
    // read flag.
    btAddress = Settings.Secure.getString(getApplicationContext().getContentResolver(), "bluetooth_address");
    
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    preferencesEditor = preferences.edit();
    alreadyRead = readBoolean(btAddress);
    	
	if(alreadyRead) {
		Intent i = new Intent(this, FMainActivity.class);
		startActivity(i);
		finish();
	}
	
	Log.d("FAboutActivity","btAddr: " + btAddress + " readInfo:" + alreadyRead);
    webView = new FAboutWeb(getApplicationContext());
    webContainer = (LinearLayout) findViewById(R.id.ll_web);
    webContainer.addView(webView);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDefaultTextEncodingName("utf-8");
    webView.loadUrl(guideUrl);
	
	webView.setWebViewClient(new AboutWebViewClient(this));
	// Assigned right after loading because FAboutWeb calls this listener on every scroll change
	// without checking it.
	webView.scrollListener = new AboutScrollListener(this);
	    
    titleView = (TextView) findViewById(R.id.tv_title);
    titleView.setOnClickListener(new TitleClickListener(this));    
}

@Override
protected void onDestroy() {
	Log.d("FAboutActivity", "onDestroy");
    super.onDestroy();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
    if (keyCode == KeyEvent.KEYCODE_BACK) {
    	Log.d("FAboutActivity", "onKeyDown");
        // Back goes to the previous guide page first; only with no history left is the view torn
        // down and the process ended.
        if (webView.canGoBack())
        	webView.goBack();
        else {
            if (webView != null) {
            	webView.removeAllViews();
            	webView.destroy();
            	webView = null;
            }
            
			Process.killProcess(Process.myPid());
	        System.exit(0);
            this.finish();

        }
        return true;
    }
    return super.onKeyDown(keyCode, event);
}
}
