/*
 * Drives VoiceManager inside a Robolectric activity. It records to a file through a shadowed
 * MediaRecorder and plays the file back through ShadowMediaPlayer, using media info registered in
 * setUp. Playback time moves forward only when the test idles the main looper, so the pause, stop
 * and resume steps can be timed exactly. Other tests check that playback does not start without
 * RECORD_AUDIO and that the permission is requested instead. They also check that dispatch reaches
 * only a message's target listener, or every registered listener when there is no target.
 */
package app.optional.voice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {
    private Activity activity;
    private VoiceManager manager;
    private File file;

    @Before
    public void setUp() {
        // setup() takes the activity through its lifecycle, so it can supply a files directory and
        // record permission requests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new VoiceManager(activity);
        // ShadowMediaPlayer plays a data source only if media info has been registered for it. The
        // info below gives a 1000 ms duration and no preparation delay.
        file = VoiceFileUtils.getRecordFile(activity.getFilesDir().getPath(), "audio_1.m4a");
        // The device's stand-in: a one-second voice at that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void recordsAndPlaysTheVoiceBack() throws Exception {
        // Granted here only; the permission test leaves it ungranted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<File> recorded = new ArrayList<>();
        int[] completed = {0};
        manager.setRecordListener(recorded::add);
        manager.setPlaybackListener(() -> completed[0]++);

        // Setting the file is expected to start recording at once, as the recorder's state shows.
        manager.setRecordFile(file);
        // Reads the manager's private recorder field, then that object's mediaRecorder field, to
        // get the shadow of the MediaRecorder in use.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(field(manager, "recorder"), "mediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(file.getAbsolutePath(), recorder.getOutputPath());
        manager.stopRecording();
        assertEquals(Collections.singletonList(file), recorded);

        manager.startPlaying();
        assertTrue(manager.isPlaying());
        // Plays 400 ms. No time passes while the voice is paused, so the position does not move
        // then.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        manager.setPaused(true);
        assertFalse(manager.isPlaying());
        manager.setPaused(false);
        assertTrue(manager.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        manager.stopAll();
        assertFalse(manager.isPlaying());
        // The 500 ms that pass while stopped must not move the position, so resumeAll goes on from
        // 700 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        manager.resumeAll();
        assertTrue(manager.isPlaying());
        // Played on from 700 ms, so the voice ends 300 ms later.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(350));
        // Completion is counted exactly once, even though playback was paused, stopped and resumed
        // along the way.
        assertEquals(1, completed[0]);
        assertFalse(manager.isPlaying());
    }

    @Test
    public void withoutThePermissionNothingPlaysAndItIsRequested() {
        manager.setRecordFile(file);
        manager.stopRecording();

        // Without the permission, startPlaying is expected to request RECORD_AUDIO from the
        // activity instead of playing.
        manager.startPlaying();

        assertFalse(manager.isPlaying());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void dispatchesToTheTargetAloneOrToAllListeners() {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        VoiceMessageListener firstListener = message -> first.add(message.getVoiceId());
        manager.registerListener(firstListener);
        manager.registerListener(message -> second.add(message.getVoiceId()));

        // A null target sends the message to every registered listener.
        manager.dispatch(new VoiceMessage("to all", null));
        // With firstListener as the target, only it receives this message, so the second list
        // keeps one entry.
        manager.dispatch(new VoiceMessage("to first", firstListener));

        assertEquals(Arrays.asList("to all", "to first"), first);
        assertEquals(Collections.singletonList("to all"), second);
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
     * setAccessible lets the test read private fields.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
