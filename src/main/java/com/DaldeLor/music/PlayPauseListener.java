/*
 * Toggles the offline activity's MediaPlayer between paused and playing on each click. It swaps
 * the button image to show the next action: the play icon while paused and the pause icon while
 * playing.
 */
package com.DaldeLor.music;

import android.view.View;

class PlayPauseListener implements View.OnClickListener {
    final offline activity;
	
	PlayPauseListener(offline myactivity){
		activity = myactivity;
	}
	
	@Override
    public void onClick(View v) {
        if (activity.player.isPlaying()) {
            activity.player.pause();
            activity.playPauseButton.setImageResource(R.drawable.play_color);
        } else {
            activity.player.start();
            activity.playPauseButton.setImageResource(R.drawable.pause_color);
        }
    }
}
