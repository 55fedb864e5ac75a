/*
 * Receives pwm and on/off state in a message bundle and snaps the level to one of the fragment's
 * known steps. When the light is on, it sends the level through meshService and reports a PWM
 * event.
 */
package com.lanvevel.lighting.apk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class HomeHandler extends Handler
{
    final FHomeFragmentNew fragment;

    HomeHandler(FHomeFragmentNew fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // Missing keys read as 0 and false, which leads to level 0 and no send.
        int pwm = message.getData().getInt("pwm");
        boolean ledOn = message.getData().getBoolean("OnOff");
        Log.d("FHomeFragmentNew", "== recv pwm: " + pwm +" OnOff: " + ledOn);
        // Only 10, 25, 50, 75 and 100 are kept; any other value, e.g. 30, sets selectedLevel to 0.
        switch (pwm) {
            case 10:
                this.fragment.selectedLevel = 10;
                break;
            case 25:
                this.fragment.selectedLevel = 25;
                break;
            case 50:
                this.fragment.selectedLevel = 50;
                break;
            case 75:
                this.fragment.selectedLevel = 75;
                break;
            case 100:
                this.fragment.selectedLevel = 100;
                break;
            default:
                this.fragment.selectedLevel = 0;
                break;
        }

        // PWM is sent only while the light is on. When it is off, selectedLevel still changes but
        // nothing is sent.
        if(ledOn) {
            Log.d("FHomeFragmentNew", "^^^ led is on, send pwm data: " + this.fragment.selectedLevel);
            // The empty address argument is passed to setLedPwm as is; the event then reports the
            // level as a string.
            this.fragment.mainActivity.meshService.setLedPwm(this.fragment.selectedLevel,"");
            this.fragment.connectionListener.onEvent("PWM", this.fragment.selectedLevel + "","");
        }else{
            Log.d("FHomeFragmentNew", "^^^!!! led is off, can't send pwm data: " + this.fragment.selectedLevel);
        }
    }
}
