package app.optional.voice;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.arch.lifecycle.LiveData;

import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.stub.SdkServer;

/**
 * The library as a caller uses it: uploads the file given as -Dvoice.file, downloads it back by
 * its voiceId and plays it. Robolectric is the device; SdkServer stands in for the SDK server.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceExample {

    @Test
    public void run() throws Exception {
        File voice = new File(System.getProperty("voice.file"));
        SdkServer server = new SdkServer();
        ChannelConstants.GSDK_SERVER_URL = server.getUrl();

        Application app = RuntimeEnvironment.getApplication();
        AppExecutors executors = new AppExecutors();
        VoiceMessageConfig config = new VoiceMessageConfig(
                new File(app.getFilesDir(), "voice").getPath(), 7, TimeUnit.DAYS);
        VoiceFileCache cache = new VoiceFileCache(config, executors);
        CloudVoiceRepository repository = new CloudVoiceRepository(new DeviceInfo(), app,
                config.getVoiceStorePath(), executors);

        // The voice stands where a recording of that name would be.
        File recorded = VoiceFileUtils.getRecordFile(config.getVoiceStorePath(), voice.getName());
        recorded.getParentFile().mkdirs();
        Files.copy(voice.toPath(), recorded.toPath());

        Resource<String> upload = await(repository.uploadVoice(voice.getName()));
        System.out.println("upload: " + upload.status + ", voiceId: " + upload.data);
        Resource<File> download = await(repository.get(upload.data));
        System.out.println("download: " + download.data + ", cached: " + cache.isCached(upload.data)
                + ", same bytes: " + Arrays.equals(Files.readAllBytes(voice.toPath()),
                Files.readAllBytes(download.data.toPath())));

        // The device: the user grants the microphone, and the voice lasts a second.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(download.data.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        // VoiceManager plays the file that setRecordFile was given.
        VoiceManager manager = new VoiceManager(app);
        manager.setPlaybackListener(() -> System.out.println("playback: played to the end"));
        manager.setRecordFile(download.data);
        manager.stopRecording();
        manager.startPlaying();
        System.out.println("playback: playing " + manager.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.stop();
    }

    private static <T> Resource<T> await(LiveData<Resource<T>> liveData) throws InterruptedException {
        AtomicReference<Resource<T>> last = new AtomicReference<>();
        liveData.observeForever(last::set);
        while (last.get() == null || last.get().status == Resource.Status.LOADING) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return last.get();
    }
}
