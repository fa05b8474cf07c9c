package app.optional.voice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.stub.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class CloudVoiceRepositoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SdkServer server;
    private String dir;
    private CloudVoiceRepository repository;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        ChannelConstants.GSDK_SERVER_URL = server.getUrl();
        dir = folder.getRoot().getPath();
        repository = new CloudVoiceRepository(new DeviceInfo(), RuntimeEnvironment.getApplication(),
                dir, new AppExecutors());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsEachVoiceByItsId() throws Exception {
        byte[] first = "first voice".getBytes(StandardCharsets.UTF_8);
        String firstId = server.addVoice(first);
        String secondId = server.addVoice("second voice".getBytes(StandardCharsets.UTF_8));

        // Started together, each request gets its own voice.
        List<Resource<File>> firstStates = observe(repository.get(firstId));
        Resource<File> second = result(repository.get(secondId));
        await(firstStates);

        assertEquals(Resource.Status.LOADING, firstStates.get(0).status);
        assertEquals(Resource.Status.SUCCESS, last(firstStates).status);
        assertEquals(VoiceFileUtils.getDownloadFile(dir, firstId), last(firstStates).data);
        assertArrayEquals(first, Files.readAllBytes(last(firstStates).data.toPath()));
        assertEquals(VoiceFileUtils.getDownloadFile(dir, secondId), second.data);
    }

    @Test
    public void uploadsARecordedVoice() throws Exception {
        byte[] bytes = "recorded voice".getBytes(StandardCharsets.UTF_8);
        File recorded = VoiceFileUtils.getRecordFile(dir, "audio_1.m4a");
        recorded.getParentFile().mkdirs();
        Files.write(recorded.toPath(), bytes);

        Resource<String> uploaded = result(repository.uploadVoice("audio_1.m4a"));

        assertEquals(Resource.Status.SUCCESS, uploaded.status);
        File downloaded = result(repository.get(uploaded.data)).data;
        assertArrayEquals(bytes, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void reportsErrors() throws Exception {
        String voiceId = server.addVoice(new byte[1]);
        assertEquals("response data has error, {code:1002, messge:voice not found}",
                result(repository.get("unknown")).message);
        assertEquals("download voice service has error:Not Found",
                result(repository.get(server.addVoice(new byte[0]))).message);
        assertEquals("upload single voice fail. errorCode: -1",
                result(repository.uploadVoice("missing.m4a")).message);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("current network is off.", result(repository.get(voiceId)).message);
        assertEquals("current network is off.", result(repository.uploadVoice("missing.m4a")).message);

        shadowOf(cm).setActiveNetworkInfo(network);
        repository.release();
        assertEquals("current network is off.", result(repository.get(voiceId)).message);
    }

    private static <T> List<Resource<T>> observe(LiveData<Resource<T>> liveData) {
        List<Resource<T>> states = new CopyOnWriteArrayList<>();
        liveData.observeForever(states::add);
        return states;
    }

    private static <T> Resource<T> result(LiveData<Resource<T>> liveData) throws Exception {
        return last(await(observe(liveData)));
    }

    /** Runs the main looper until the request has ended. */
    private static <T> List<Resource<T>> await(List<Resource<T>> states) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (states.isEmpty() || last(states).status == Resource.Status.LOADING) {
            assertTrue("no result in time", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return states;
    }

    private static <T> Resource<T> last(List<Resource<T>> states) {
        return states.get(states.size() - 1);
    }
}
