/*
 * Tests playback, both through the example activity's buttons and through players built with their
 * own buttons. It covers connecting under a progress dialog, audio focus, pause as a mute, stop as
 * a release, a failed connect and the offline dialog. ShadowMediaPlayer answers for the stream URL
 * as ExampleAppTest registers it. Button images are checked by the resource id each drawable was
 * created from.
 */
package de.beldenor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.widget.ImageButton;

import java.io.IOException;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.beldenor.example.ExampleActivity;

public class PlaybackTest extends ExampleAppTest {

    /** The progress dialog was shown while connecting and is gone once the stream plays. */
    static void assertConnectedAfterProgress() {
        // The latest dialog must be the progress dialog shown while connecting, already dismissed
        // by now, and the player must report itself prepared.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertTrue(ROPlayer.getPlayer().isPrepared());
    }

    @Test
    public void playConnectsWithProgressAndTakesAudioFocus() throws Exception {
        ImageButton playPause = button(R.id.ro_btn_playpause);
        play(playPause);
        assertConnectedAfterProgress();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ROPlayer.getPlayer()).getState());
        assertNotNull(shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
        assertEquals(R.mipmap.pause, image(playPause));
    }

    @Test
    public void aFailedConnectIsNotRetried() throws Exception {
        // An IOException registered for the stream URL makes the shadow player's connect fail.
        // After the progress dialog is gone and the looper has run another half second, only one
        // dialog has been shown in total, so no second connect was tried.
        ShadowMediaPlayer.addException(DataSource.toDataSource(Constants.RADIO_URL), new IOException("station down"));
        button(R.id.ro_btn_playpause).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        runLooperFor(500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ROPlayer.getPlayer().isPrepared());
    }

    @Test
    public void pauseMutesAndResumeIsAudibleAgain() throws Exception {
        ImageButton playPause = button(R.id.ro_btn_playpause);
        play(playPause);
        playPause.performClick();
        assertFalse(ROPlayer.getPlayer().mIsPlaying());
        // Pausing sets the volume to 0 and resuming sets it back to 1. Only the left channel is
        // read.
        assertEquals(0f, shadowOf(ROPlayer.getPlayer()).getLeftVolume(), 0f);
        assertEquals(R.mipmap.play, image(playPause));

        playPause.performClick();
        assertTrue(ROPlayer.getPlayer().mIsPlaying());
        assertEquals(1f, shadowOf(ROPlayer.getPlayer()).getLeftVolume(), 0f);
        assertEquals(R.mipmap.pause, image(playPause));
    }

    @Test
    public void stopReleasesThePlayerAndTheNextPlayConnectsAnew() throws Exception {
        ImageButton playPause = button(R.id.ro_btn_playpause);
        play(playPause);
        Player stopped = ROPlayer.getPlayer();
        button(R.id.ro_btn_stop).performClick();
        // Stop drives the released MediaPlayer to END and clears ROPlayer's static player. The
        // focus listener that was requested is the one abandoned, and PlayerExtras no longer holds
        // focus.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
        assertNull(ROPlayer.getPlayer());
        assertEquals(R.mipmap.play, image(playPause));
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
        assertFalse(PlayerExtras.getFocus());

        // After a full background and foreground cycle, play builds a new Player instead of
        // reusing the released one, and again connects under a progress dialog.
        controller.pause().stop().restart().resume();
        play(playPause);
        assertNotSame(stopped, ROPlayer.getPlayer());
        assertConnectedAfterProgress();
    }

    @Test
    public void offlineShowsTheNoConnectionDialogAndPlayDoesNothing() {
        // With no active network, setting up the player shows the no-connection alert, with its
        // title, message and OK button taken from the resources. Play then opens no further dialog
        // and leaves the player unprepared.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((PlayerView) activity.findViewById(R.id.player_view)).setupPlayer(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Info_no_Conn_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.Info_no_Conn), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.Button_OK), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        button(R.id.ro_btn_playpause).performClick();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertFalse(ROPlayer.getPlayer().isPrepared());
    }

    @Test
    public void ownButtonsPlayPauseAndStop() throws Exception {
        ImageButton playPause = new ImageButton(activity), stop = new ImageButton(activity);
        // A player built with its own buttons drives those buttons and not the layout's. After
        // stop clears it, a player built from the application context with the same buttons, and
        // null as the last argument, plays again.
        ROPlayer player = new ROPlayer(activity, ExampleActivity.class, playPause, stop);
        ((PlayerView) activity.findViewById(R.id.player_view)).setPlayer(player);
        play(playPause);
        assertEquals(R.mipmap.pause, image(playPause));
        playPause.performClick();
        assertFalse(ROPlayer.getPlayer().mIsPlaying());
        assertEquals(R.mipmap.play, image(playPause));
        stop.performClick();
        assertNull(ROPlayer.getPlayer());

        new ROPlayer(activity.getApplicationContext(), playPause, stop, null);
        play(playPause);
        assertEquals(R.mipmap.pause, image(playPause));
    }

    @Test
    public void playersWithoutOwnButtonsTakeTheActivitysButtons() throws Exception {
        // Both activity-only constructors, with and without a class to open, find the play/pause
        // and stop buttons by id in the activity's content view. Here that view is a plain
        // Activity showing R.layout.player.
        for (Function<Activity, ROPlayer> create : List.<Function<Activity, ROPlayer>>of(a -> new ROPlayer(a, ExampleActivity.class), ROPlayer::new)) {
            Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
            plain.setContentView(R.layout.player);
            ImageButton playPause = (ImageButton) plain.findViewById(R.id.ro_btn_playpause);
            create.apply(plain);
            play(playPause);
            assertEquals(R.mipmap.pause, image(playPause));
            plain.findViewById(R.id.ro_btn_stop).performClick();
            assertNull(ROPlayer.getPlayer());
        }
    }
}
