/*
 * Tests the notification that the player posts when the example app leaves the foreground while
 * playing. It checks which activity the content intent opens, how the notification's buttons drive
 * the player, and that coming back or destroying the activity cancels it. It also checks how a
 * loss of audio focus is handled in the background and in the foreground. Each test starts from
 * ExampleAppTest's fresh activity and reads posted notifications through Robolectric's shadow of
 * NotificationManager.
 */
package de.beldenor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import de.beldenor.example.ExampleActivity;

public class NotificationTest extends ExampleAppTest {

    NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The posted notification's own layout, as the status bar shows it. */
    View posted() {
        // Inflates the first posted notification's RemoteViews into a throwaway FrameLayout, so
        // that its buttons can be clicked and their images read as real views. Each call inflates
        // anew, so after a click the images must be read from a fresh call.
        return shadowOf(notifications()).getAllNotifications().get(0).contentView.apply(activity, new FrameLayout(activity));
    }

    /** Leaves the app with the given title shown, and waits for the notification. */
    void leave(String title) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.ro_text_title)).setText(title);
        // Pausing and then stopping follows the order the activity lifecycle takes when the app is
        // left. The wait runs the main looper until isLaunched is set, exactly one notification is
        // posted and it shows the given title.
        controller.pause().stop();
        waitFor(() -> Notification.isLaunched && shadowOf(notifications()).size() == 1
                && title.equals(((TextView) posted().findViewById(R.id.title_text)).getText().toString()));
    }

    @Test
    public void leavingWhilePlayingPostsTheNotificationAndComingBackCancelsIt() throws Exception {
        play(button(R.id.ro_btn_playpause));
        leave("Artist - Song");
        android.app.Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(ExampleActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        ROPlayer.getPlayer().setNotiEnable();
        assertTrue(ROPlayer.getPlayer().isNotiEnabled());
        assertEquals(R.mipmap.pause, image((ImageButton) posted().findViewById(R.id.btn_pp)));
        assertEquals(R.mipmap.stop, image((ImageButton) posted().findViewById(R.id.btn_stop)));

        // Coming back to the foreground cancels the notification. Leaving again posts one with the
        // new title, and destroying the activity cancels that one too.
        controller.restart().resume();
        assertEquals(0, shadowOf(notifications()).size());
        leave("Other - Song");
        controller.destroy();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void withoutMainClassTheNotificationIsShownButNotClickable() throws Exception {
        // Replacing the player with one built from the activity alone leaves no class to open.
        // With nothing playing, leaving posts no notification, and the short sleep gives one time
        // to appear if it were posted.
        new ROPlayer(activity);
        controller.pause().stop();
        Thread.sleep(200);
        assertEquals(0, shadowOf(notifications()).size());

        controller.restart().resume();
        play(button(R.id.ro_btn_playpause));
        leave("Artist - Song");
        // Once playing, leaving does post a notification, but its content intent is null, so
        // tapping it opens nothing.
        assertNull(shadowOf(notifications()).getAllNotifications().get(0).contentIntent);
    }

    @Test
    public void notificationButtonsPausePlayAndStop() throws Exception {
        play(button(R.id.ro_btn_playpause));
        leave("Artist - Song");
        // Each click is followed by idling the main looper so that the player's new state is in
        // place before the asserts. The play/pause button toggles between the pause and play
        // images, and stop removes the notification and drives the MediaPlayer to END.
        posted().findViewById(R.id.btn_pp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ROPlayer.getPlayer().mIsPlaying());
        assertEquals(R.mipmap.play, image((ImageButton) posted().findViewById(R.id.btn_pp)));

        posted().findViewById(R.id.btn_pp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ROPlayer.getPlayer().mIsPlaying());
        assertEquals(R.mipmap.pause, image((ImageButton) posted().findViewById(R.id.btn_pp)));

        posted().findViewById(R.id.btn_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ROPlayer.getPlayer()).getState());
    }

    @Test
    public void focusLossPausesInTheBackgroundAndIsTakenAgainInTheForeground() throws Exception {
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        play(button(R.id.ro_btn_playpause));
        controller.pause();
        // With the activity paused, a focus loss pauses playback. The last broadcast sent goes to
        // ROBroadcastReceiver.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(activity).getBroadcastIntents();
        assertEquals(ROBroadcastReceiver.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
        assertFalse(ROPlayer.getPlayer().mIsPlaying());

        controller.resume();
        // In the foreground, pressing play requests focus again. A loss reported to that request
        // is answered by a new request, so focus is held and playback goes on.
        button(R.id.ro_btn_playpause).performClick();
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNotSame(request, audio.getLastAudioFocusRequest());
        assertTrue(PlayerExtras.getFocus());
        assertTrue(ROPlayer.getPlayer().mIsPlaying());
    }
}
