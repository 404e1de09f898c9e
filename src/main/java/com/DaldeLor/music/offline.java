package com.DaldeLor.music;

import android.app.ListActivity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class offline extends ListActivity {
    ListView listView;

    TextView songTitleView;
    TextView songArtistView;
    /**
     * Used by SongClickListener's play task, PlayPauseListener and GoOfflineListener.
     */
    public MediaPlayer player = new MediaPlayer();
    boolean ready = true;
    int thumbnailSize;
    ArrayList songs = new ArrayList();
	ImageButton playPauseButton;

    private File[] songFiles;
	
	private Animation slideInAnimation;
	private Animation slideOutAnimation;

	/**
	 * True only if a network reported as WIFI or MOBILE is connected; other network types are not
	 * counted.
	 */
	final boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfos[] = connectivityManager.getAllNetworkInfo();
	    boolean WIFI_Conn = false;
	    boolean MOBILE_Conn = false;
	    for(NetworkInfo networkInfo : networkInfos){
	        // Type names are compared ignoring case.
	        if(networkInfo.getTypeName().equalsIgnoreCase("WIFI") && networkInfo.isConnected()){
	            WIFI_Conn = true;
	        }
	        if(networkInfo.getTypeName().equalsIgnoreCase("MOBILE") && networkInfo.isConnected()){
	            MOBILE_Conn = true;
	        }
	    }
	    return WIFI_Conn || MOBILE_Conn;
	}
	
	final void showMenu(){
		View menu = findViewById(R.id.offlineMenuScreen);
		// The menu is made visible before the slide-in starts so the animation is drawn.
		menu.setVisibility(View.VISIBLE);
		menu.startAnimation(slideInAnimation);
	}
	
	final void hideMenu(){
		View menu = findViewById(R.id.offlineMenuScreen);
		menu.startAnimation(slideOutAnimation);
		menu.setVisibility(View.GONE);
	}

	public void loadSongList() {
        String storageFolder = Environment.getExternalStorageDirectory().toString() + "/CopyrightFreeMusic/";

        File destination = new File(storageFolder);
        File[] files = destination.listFiles();
        songFiles = files;
        SongAdapter adapter = new SongAdapter(this, this, songs);

        // the folder may not exist yet
        if (files != null) {
            // file names have the form Artist-Title.ext, with '_' for spaces
            for (File file : files) {
                // Only regular files are listed; subfolders are skipped.
                if (file.isFile()) {
                    String dashPart = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1).trim();
                    // "Some_Artist-My_Song.mp3" gives the song "My Song"; a name with no dash
                    // keeps the whole base name, so "Track.mp3" gives "Track".
                    String song = dashPart.substring(dashPart.lastIndexOf("-") + 1).trim().replaceAll("_", " ").split("\\.")[0];
                    // Takes the text before the first dash, so "Some_Artist-My_Song.mp3" gives
                    // "Some Artist"; with no dash, "Track.mp3" stays whole, extension included.
                    String artist = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1).trim().split("\\-")[0].replaceAll("_", " ");
                    adapter.add(new SongItem(this, song, artist, file.getAbsolutePath()));
                }
            }
        }

		// listView is only set here, and onCreate's click-listener setup depends on it.
		listView = (ListView) findViewById(R.id.song_list);
		listView.setAdapter(adapter);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);
	    
	    slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_in);
	    slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_out);

	    songTitleView = (TextView) findViewById(R.id.song_title_player);
	    songArtistView = (TextView) findViewById(R.id.song_artist_player);
	    // Converts 75 dp to pixels: at density 2.0 this is 150, the bottom space used for the
	    // player bar.
	    thumbnailSize = (int) (75 * getResources().getDisplayMetrics().density);
	    
	    // The shared main layout starts on the splash screen, so this screen hides it and shows
	    // the offline controls.
	    findViewById(R.id.splashScreen).setVisibility(View.GONE);
	    findViewById(R.id.offlineModes).setVisibility(View.VISIBLE);
	    
	    loadSongList();
	    // Must follow loadSongList, which assigns listView.
	    listView.setOnItemClickListener(new SongClickListener(this));
	    
	    playPauseButton = (ImageButton) findViewById(R.id.offlinePauseAndPlay);
	    playPauseButton.setOnClickListener(new PlayPauseListener(this));
	    
	    ImageButton openOfflineMenu = (ImageButton) findViewById(R.id.openOfflineMenu);
	    openOfflineMenu.setOnClickListener(new MenuOpenListener(this));
	    ImageButton closeOfflineMenu = (ImageButton) findViewById(R.id.closeofflinemenu);
	    closeOfflineMenu.setOnClickListener(new MenuCloseListener(this));

	    Button button = (Button) findViewById(R.id.goOnline);
        button.setOnClickListener(new GoOfflineListener(this));	  
    }

    @Override
    protected void onDestroy() {
        // The player holds the device's audio resources; a new screen makes its own.
        player.release();
        super.onDestroy();
    }
}
