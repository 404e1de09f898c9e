package com.DaldeLor.music;

import static com.DaldeLor.music.OnlineScreenTest.drawableOf;
import static com.DaldeLor.music.OnlineScreenTest.pausesAndResumes;
import static com.DaldeLor.music.OnlineScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OfflineScreenTest {
    File folder;

    @Before
    public void setUp() throws Exception {
        // The same folder MyActivity creates for offline copies.
        folder = new File(Environment.getExternalStorageDirectory(), "CopyrightFreeMusic");
        // Gives every data source a one-second length so that preparing succeeds; a test that
        // wants failure replaces the provider.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Files are created before setup because the assertions expect them listed as soon as the
     * screen is launched.
     */
    ActivityController<offline> launchWithSongs(String... names) throws Exception {
        folder.mkdirs();
        for (String name : names) {
            new File(folder, name).createNewFile();
        }
        return Robolectric.buildActivity(offline.class).setup();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsStoredSongsByArtistAndTitle() throws Exception {
        // Two naming cases: "Some_Artist-My_Song.mp3" should show title "My Song" by "Some
        // Artist", and "NoDash.mp3", which has no dash, should show "NoDash" with "NoDash.mp3" as
        // its artist text.
        offline activity = launchWithSongs("Some_Artist-My_Song.mp3", "NoDash.mp3").get();
        ListView list = activity.findViewById(R.id.song_list);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The row order is not fixed, so the expected text is chosen by each row's path.
            String expected = text(row, R.id.song_url).endsWith("NoDash.mp3") ? "NoDash|NoDash.mp3" : "My Song|Some Artist";
            assertEquals(expected, text(row, R.id.song_title) + "|" + text(row, R.id.song_artist));
        }
    }

    @Test
    public void noStoredFolderGivesEmptyList() {
        // No folder or files are created here, so the list must still get an adapter, just an
        // empty one.
        offline activity = Robolectric.setupActivity(offline.class);
        assertEquals(0, ((ListView) activity.findViewById(R.id.song_list)).getAdapter().getCount());
    }

    @Test
    public void playsPausesAndResumesStoredSong() throws Exception {
        ActivityController<offline> controller = launchWithSongs("Some_Artist-My_Song.mp3");
        offline activity = controller.get();
        ListView list = activity.findViewById(R.id.song_list);
        shadowOf(list).performItemClick(0);
        assertEquals("My Song", activity.songTitleView.getText().toString());
        assertEquals("Some Artist", activity.songArtistView.getText().toString());
        // PlayTask prepares in the background, so the test waits, idling the main looper, until
        // onPostExecute has started the player.
        waitFor(() -> activity.player.isPlaying());
        // The stored song is played by its absolute file path.
        assertEquals(DataSource.toDataSource(new File(folder, "Some_Artist-My_Song.mp3").getAbsolutePath()), shadowOf(activity.player).getDataSource());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.musicPlayer).getVisibility());
        assertEquals(R.drawable.pause_color, drawableOf(activity.playPauseButton));

        pausesAndResumes(activity.player, activity.playPauseButton);
        controller.destroy();
        // controller.destroy runs onDestroy, and a released player is in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.player).getState());
    }

    @Test
    public void storedFileThatCannotBePlayedGivesError() throws Exception {
        // With no media info the player cannot prepare this file, so PlayTask returns false and
        // shows its toast.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        offline activity = launchWithSongs("Some_Artist-My_Song.mp3").get();
        shadowOf((ListView) activity.findViewById(R.id.song_list)).performItemClick(0);
        waitFor(() -> ShadowToast.showedToast("Error: Couldn't play song."));
        assertFalse(activity.player.isPlaying());
    }

    @Test
    public void menuSlidesInAndOut() {
        offline activity = Robolectric.setupActivity(offline.class);
        View menu = activity.findViewById(R.id.offlineMenuScreen);
        activity.findViewById(R.id.openOfflineMenu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertNotNull(menu.getAnimation());
        activity.findViewById(R.id.closeofflinemenu).performClick();
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** Robolectric's own networks have no type name, which a device always gives. */
    static NetworkInfo disconnected(ConnectivityManager connectivity, int type, String name) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false);
        ReflectionHelpers.setField(network, "mTypeName", name);
        shadowOf(connectivity).setNetworkInfo(type, network);
        return network;
    }

    @Test
    public void goOnlineNeedsWifiOrMobile() {
        offline activity = Robolectric.setupActivity(offline.class);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        disconnected(connectivity, ConnectivityManager.TYPE_WIFI, "WIFI");
        NetworkInfo mobile = disconnected(connectivity, ConnectivityManager.TYPE_MOBILE, "MOBILE");
        // With both wifi and mobile disconnected, nothing is started and only a toast appears.
        activity.findViewById(R.id.goOnline).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        // Connecting mobile alone is enough to open the online screen.
        shadowOf(mobile).setConnectionStatus(NetworkInfo.State.CONNECTED);
        activity.findViewById(R.id.goOnline).performClick();
        assertEquals(MyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
