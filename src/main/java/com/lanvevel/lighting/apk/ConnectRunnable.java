/*
 * Runnable posted to the fragment's handler; when it runs, it asks the command listener to connect
 * to its stored address by sending the connectTarget command.
 */
package com.lanvevel.lighting.apk;

import android.util.Log;

final class ConnectRunnable implements Runnable
{

	final FDetialFragment fragment;
  String address;

    public ConnectRunnable(FDetialFragment fragment,String addr)
    {
        this.fragment = fragment;
        address = addr;
    }

    @Override
    public final void run()
    {
        Log.d("DetialF", "!!! <><><><>#### reConnectRunnable addr: "+address);
        this.fragment.commandListener.showMessage("connectTarget",address);
    }
}
