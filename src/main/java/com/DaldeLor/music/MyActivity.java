/*
 * Builds the online screen: onCreate wires the song list, play/pause, offline-copy star and
 * go-offline buttons around one shared MediaPlayer, then starts LoadSongsTask to fetch the newest
 * songs. loadSongList turns the filled per-song arrays into rows. Clicking a row copies that
 * song's URL, title and artist into songUrl, songTitle and songArtist and hands the URL to
 * PlaySongTask, and the star button later sends that same songUrl to DownloadTask. The player
 * lives until onDestroy releases it, and go-offline resets it before opening the offline screen.
 */
package com.DaldeLor.music;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Online screen: lists the newest songs of the music server, streams them with this activity's own
 * player and saves offline copies.
 */
public class MyActivity extends ListActivity {
    /** The music server's list of newest songs; it serves at most as many as the arrays hold. */
    static String newestMusicUrl = "http://localhost:8080/newest";
    /**
     * Size of each per-song array; loadSongList stops at this bound even when every slot is
     * filled.
     */
    static final int MAX_SONGS = 20;

    public MediaPlayer player = new MediaPlayer();
    JSONArray songsJson;
    /**
     * Parallel arrays indexed by list position: slot i of each describes row i, and the first null
     * title ends the list, so later slots are ignored even if filled.
     */
    String[] thumbnailUrls = new String[MAX_SONGS];
    String[] titles = new String[MAX_SONGS];
    String[] artists = new String[MAX_SONGS];
    String[] albums = new String[MAX_SONGS];
    String[] filePaths = new String[MAX_SONGS];

    /**
     * The song last clicked in the list. The star button reuses songUrl, so before any click it
     * sends null to DownloadTask.
     */
    String songUrl;
    String songTitle;
    String songArtist;
    boolean downloading;
    boolean autoPlayEnabled = true;

    ImageButton addOfflineButton;
    ImageButton playPauseButton;
    TextView songTitleView;
    TextView songArtistView;
    ListView listView;
    int thumbnailSize;

    /** Hides the splash and shows a row per loaded song; slots that were not filled end the list. */
    public void loadSongList() {
        findViewById(R.id.splashScreen).setVisibility(View.GONE);
        ArrayList<String> rows = new ArrayList<String>();
        // Example: titles filled in slots 0 to 2 and null in slot 3 give three rows, and positions
        // 0 to 2 then index the other arrays directly.
        for (int i = 0; i < MAX_SONGS && titles[i] != null; i++) {
            rows.add(titles[i]);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.song_item, R.id.song_title, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView recycles convertView and fills song_title from rows; artist, album
                // and picture come from the arrays at the same position.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.song_artist)).setText(artists[position]);
                ((TextView) row.findViewById(R.id.song_album)).setText(albums[position]);
                // Every bind starts a fresh download, so a row scrolled back into view fetches its
                // picture again.
                loadThumbnail(thumbnailUrls[position], (ImageView) row.findViewById(R.id.song_thumbnail));
                return row;
            }
        });
    }

    /** Fetches a song's picture off the UI thread and shows it in view. */
    private void loadThumbnail(final String url, final ImageView view) {
        // Android forbids network access on the UI thread, so the fetch runs on a plain thread and
        // only the decoded bitmap is handed back through runOnUiThread.
        new Thread(() -> {
            try (InputStream input = new URL(url).openStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                StreamUtils.copyStream(input, bytes);
                runOnUiThread(() -> view.setImageBitmap(BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size())));
            } catch (Exception e) {
                // Any failure, including a null or malformed URL, is only logged, and the view
                // keeps whatever image it already had.
                Log.e("Thumbnail", url + ": " + e);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // DownloadTask stores offline copies in this folder and cannot create it.
        new File(Environment.getExternalStorageDirectory(), "CopyrightFreeMusic").mkdirs();

        songTitleView = (TextView) findViewById(R.id.song_title_player);
        songArtistView = (TextView) findViewById(R.id.song_artist_player);
        // 75 dp in pixels, e.g. 150 at density 2.0.
        thumbnailSize = (int) (75 * getResources().getDisplayMetrics().density);

        listView = (ListView) findViewById(R.id.song_list);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            songUrl = filePaths[position];
            songTitle = titles[position];
            songArtist = artists[position];
            // The three fields are set before the task starts, so anything that reads them while
            // the task runs sees this song.
            new PlaySongTask(this).execute(new String[]{songUrl});
        });

        playPauseButton = (ImageButton) findViewById(R.id.playPause);
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseButton.setOnClickListener(v -> {
            // The icon shows the action the next tap performs: play while paused, pause while
            // playing.
            if (player.isPlaying()) {
                player.pause();
                playPauseButton.setImageResource(R.drawable.play_color);
            } else {
                player.start();
                playPauseButton.setImageResource(R.drawable.pause_color);
            }
        });

        addOfflineButton = (ImageButton) findViewById(R.id.addOffline);
        addOfflineButton.setVisibility(View.VISIBLE);
        // songUrl is read when the star is tapped, not when the listener is wired.
        addOfflineButton.setOnClickListener(v -> new DownloadTask(this).execute(new String[]{songUrl}));

        View goOffline = findViewById(R.id.goOffline);
        goOffline.setVisibility(View.VISIBLE);
        goOffline.setOnClickListener(v -> {
            // Stops online playback first, since the offline screen plays through its own player.
            player.reset();
            startActivity(new Intent(this, offline.class));
        });

        // The list arrives asynchronously; until loadSongList runs, the list has no adapter.
        new LoadSongsTask(this).execute(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        // The player holds the device's audio resources; a new screen makes its own.
        player.release();
        super.onDestroy();
    }
}
