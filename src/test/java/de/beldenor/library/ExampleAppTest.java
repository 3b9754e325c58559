package de.beldenor.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageButton;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.beldenor.example.ExampleActivity;

/** Starts the example app; the library's statics outlive a test, so the flags start anew here. */
@RunWith(RobolectricTestRunner.class)
public abstract class ExampleAppTest {
    ActivityController<ExampleActivity> controller;
    ExampleActivity activity;

    @Before
    public void startExample() throws Exception {
        // ShadowMediaPlayer rejects a data source it has no MediaInfo for. Registering the station
        // URL lets the player connect.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.RADIO_URL), new ShadowMediaPlayer.MediaInfo());
        // hasFocus is private and static, so reflection is needed to clear a focus taken in an
        // earlier test.
        Field focus = PlayerExtras.class.getDeclaredField("hasFocus");
        focus.setAccessible(true);
        focus.set(null, false);
        Notification.isLaunched = false;
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();
    }

    ImageButton button(int id) {
        return (ImageButton) activity.findViewById(id);
    }

    static int image(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper, to which the library's worker threads post, for about the given time. */
    static void runLooperFor(int millis) throws InterruptedException {
        // Any millis below 20 runs nothing. For example, 500 gives 25 rounds of idle plus a 20 ms
        // sleep.
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, to which the library's worker threads post, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop gives up after 600 rounds of 20 ms, about 12 s, and the assertion below then
        // fails.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Presses play/pause and waits until the stream is connected and audible. */
    void play(ImageButton playPause) throws InterruptedException {
        playPause.performClick();
        // getPlayer() is null after a stop, so it is checked before mIsPlaying().
        waitFor(() -> ROPlayer.getPlayer() != null && ROPlayer.getPlayer().mIsPlaying());
    }
}
