/*
 * Fetches the newest-songs JSON in the background and fills the activity's parallel arrays, then
 * asks the activity to rebuild its list on the UI thread. loadSongs stores the "newest" array in
 * activity.songsJson. It copies each entry's picture, name, artist, album and file into
 * thumbnailUrls, titles, artists, albums and filePaths at the same index. onPostExecute then calls
 * onLoaded, which calls loadSongList.
 */
package com.DaldeLor.music;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class LoadSongsTask extends AsyncTask {
    final MyActivity activity;
	
	LoadSongsTask(MyActivity myactivity){
		activity = myactivity;
	}
	
	protected Void loadSongs(Void... params) {
        HttpClientHelper httpClient = new HttpClientHelper();
		String jsonStr = httpClient.request(MyActivity.newestMusicUrl, HttpClientHelper.GET);
        Log.d("Response: ", "> " + jsonStr);
        
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // songsJson is set before the loop, so it holds the full array even if filling
                // stops partway.
                activity.songsJson = jsonObj.getJSONArray("newest");

                // Each target array needs at least songsJson.length() slots; otherwise an
                // ArrayIndexOutOfBoundsException is thrown, and the JSONException catch does not
                // handle it.
                for (int i = 0; i < activity.songsJson.length(); i++) {
                    JSONObject c = activity.songsJson.getJSONObject(i);
                    // getString throws JSONException when "id" is missing, so an entry without an
                    // id ends the loop there.
                    c.getString("id");

                    // Labels are prefixed, so the name "Rain" is stored as "Song: Rain".
                    String song = "Song: " + c.getString("name");
                    String artist = "Artist: " + c.getString("artist");
                    String album = "Album: " + c.getString("album");
                    String thumbnailUrl = c.getString("picture");
                    String songUrl = c.getString("file");

                    activity.thumbnailUrls[i] = thumbnailUrl;
                    activity.titles[i] = song;
                    activity.artists[i] = artist;
                    activity.albums[i] = album;
                    activity.filePaths[i] = songUrl;
                }
            } catch (JSONException e) {
                // Entries copied before the failing one stay in the arrays.
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
		return null;
		
	}
	
	protected void onLoaded(Void result) {
        super.onPostExecute(result);
        // Runs even when the request or parsing failed, using whatever the arrays already hold.
        activity.loadSongList();
    }
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadSongs((Void[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onLoaded((Void) result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
