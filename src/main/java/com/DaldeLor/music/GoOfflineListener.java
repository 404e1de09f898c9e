/*
 * When clicked, checks for a connected WiFi or mobile network; if one is up it resets the offline
 * player and opens MyActivity, otherwise it shows a "No internet connection" toast.
 */
package com.DaldeLor.music;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class GoOfflineListener implements View.OnClickListener {
    final offline activity;

    GoOfflineListener(offline myactivity) {
        activity = myactivity;
    }

    @Override
    public void onClick(View v) {
    	if(activity.isNetworkAvailable()){
			// Reset takes the player back to idle, so the offline song stops before the online
			// screen opens.
			activity.player.reset();        		   
	        Intent onlineIntent = new Intent(activity, MyActivity.class);
	        activity.startActivity(onlineIntent);
    	}
			else {
				Toast.makeText(activity.getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
			}
    }
}
