/*
 * Toggles whether the current song is kept on external storage, as a background task behind a
 * progress dialog. onPreExecute shows the dialog, doInBackground passes the URL given to execute
 * on to downloadSong, and onPostExecute hands over to onDownloadFinished, which closes the dialog
 * and picks the star icon and the toast. The activity.downloading flag carries the outcome from
 * the background thread to the UI thread: false after a completed download, true after a delete or
 * a failed download. The stored file name comes from activity.songUrl, while the bytes are read
 * from params[0].
 */
package com.DaldeLor.music;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadTask extends AsyncTask {
    final MyActivity activity;
	public ProgressDialog progressDialog;
	
	DownloadTask(MyActivity myactivity){
		activity = myactivity;
		// onPreExecute replaces this dialog with a fresh one before it is shown.
		progressDialog = new ProgressDialog(activity);
	}
	
	// Downloads the song if it is not stored yet, otherwise deletes the stored copy
	protected String downloadSong(String... params) {
        // Everything after the last slash, so ".../music/Artist-Song.mp3" gives "Artist-Song.mp3";
        // with no slash the whole trimmed URL is used.
        String fileName = activity.songUrl.substring(activity.songUrl.lastIndexOf("/") + 1).trim();
        File destination = new File(Environment.getExternalStorageDirectory().toString() + "/CopyrightFreeMusic/"+fileName);
        // An existing file means the song is already stored, so this call removes it instead of
        // downloading.
        if(!destination.exists()){
        	try {
        		int count;
        		
        		URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/CopyrightFreeMusic/" + fileName)) {
                    byte data[] = new byte[1024];
                
                    // read returns -1 at end of stream; each pass writes only the count bytes
                    // actually read, which can be fewer than 1024.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                
                    // false means "added" to onDownloadFinished.
                    activity.downloading = false;
                
                    output.flush();
                }
            } catch (Exception e) {
            	Log.e("Error: ", String.valueOf(e.getMessage()));
            	// A failed download leaves no partial file, and true shows the song as not stored.
            	destination.delete();
            	activity.downloading = true;
            }
        }
        else {
        	destination.delete();
        	activity.downloading = true;
        }
		// The result is always null, so onDownloadFinished decides only from activity.downloading.
		return null;
		
	}
	
	protected void onDownloadFinished(String result) {
		// Cancelling only when showing avoids acting on a dialog that is already gone.
		if(progressDialog.isShowing()){
			progressDialog.cancel();
		}
		if(!activity.downloading){
			activity.addOfflineButton.setImageResource(R.drawable.star_color_fill);
			Toast.makeText(activity.getApplicationContext(), "Song added to offline.", Toast.LENGTH_LONG).show();
		}
		else {
			activity.addOfflineButton.setImageResource(R.drawable.star_color);
			Toast.makeText(activity.getApplicationContext(), "Song removed from offline.", Toast.LENGTH_LONG).show();
		}
    }
	
	@Override
	protected Object doInBackground(Object[] params) {
		return downloadSong((String[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onDownloadFinished((String) result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.setMessage("Download song");
		this.progressDialog.show();
	}
}
