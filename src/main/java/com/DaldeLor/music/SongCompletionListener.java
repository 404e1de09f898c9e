/*
 * When a song finishes, turns auto-play back on for the task's activity, then stops and resets the
 * shared player so it is idle and ready for the next setDataSource.
 */
package com.DaldeLor.music;

import android.media.MediaPlayer;

class SongCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlaySongTask playTask;
	
	SongCompletionListener(PlaySongTask task){
		playTask = task;
	}
	
	@Override
    public void onCompletion(MediaPlayer mp) {
		playTask.activity.autoPlayEnabled = true;
		playTask.activity.player.stop();
		playTask.activity.player.reset();
    }
}
