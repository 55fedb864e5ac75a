/*
 * Lets the title move on from the about page only after the page has been read to its end.
 */
package com.lanvevel.lighting.apk;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class TitleClickListener implements View.OnClickListener
{

	final FAboutActivity activity;

	TitleClickListener(FAboutActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		Log.d("FAboutActivity", "aaaaaa readInfo: " + this.activity.readBoolean(this.activity.btAddress));
		// When alreadyRead is true, the flag is saved under btAddress before FMainActivity starts
		// and this activity finishes; otherwise the click does nothing.
		if (this.activity.alreadyRead)
		{
			this.activity.writeBoolean(this.activity.btAddress, true);
			Intent intent = new Intent(this.activity, FMainActivity.class);
			this.activity.startActivity(intent);
			this.activity.finish();
		}
	}
}
