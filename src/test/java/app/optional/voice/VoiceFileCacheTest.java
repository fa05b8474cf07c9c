/*
 * Checks VoiceFileCache against real files in a temporary folder, using VoiceFileUtils to build
 * the record and download paths it should use. The first test covers lookup, renaming and
 * deleting, and the second covers the sweep of files past a seven-day expiry. The cache does its
 * disk work on the shared executors' diskIO executor. Each test therefore calls drainDiskIO before
 * it checks files on disk.
 */
package app.optional.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VoiceFileCacheTest {
    /**
     * Gives each test a fresh root directory, which is deleted afterwards, so files from one test
     * never reach the other.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The cache and drainDiskIO both use this instance, so the wait in drainDiskIO queues on the
     * same diskIO executor as the cache's own work.
     */
    private final AppExecutors executors = new AppExecutors();

    @Test
    public void findsRenamesAndDeletesVoices() throws Exception {
        String dir = folder.getRoot().getPath();
        write(VoiceFileUtils.getRecordFile(dir, "both"));
        write(VoiceFileUtils.getDownloadFile(dir, "both"));
        write(VoiceFileUtils.getRecordFile(dir, "recorded"));
        VoiceFileCache cache = new VoiceFileCache(new VoiceMessageConfig(dir, 7, TimeUnit.DAYS), executors);

        assertTrue(cache.isCached("both"));
        // When both files exist for an id, the download file is expected to win over the record
        // file.
        assertEquals(VoiceFileUtils.getDownloadFile(dir, "both"), cache.get("both"));
        assertTrue(cache.isCached("recorded"));
        assertEquals(VoiceFileUtils.getRecordFile(dir, "recorded"), cache.get("recorded"));
        assertFalse(cache.isCached("unknown"));
        // An unknown id is not cached, yet get still gives the record path that such a voice would
        // be written to.
        assertEquals(VoiceFileUtils.getRecordFile(dir, "unknown"), cache.get("unknown"));

        cache.renameVoice("recorded", "voice1");
        // The rename is queued disk work, so the file checks below must wait for it.
        drainDiskIO();
        assertFalse(VoiceFileUtils.getRecordFile(dir, "recorded").exists());
        assertEquals(VoiceFileUtils.getRecordFile(dir, "voice1"), cache.get("voice1"));
        assertTrue(cache.isCached("voice1"));

        cache.deleteVoice("voice1");
        drainDiskIO();
        assertFalse(cache.isCached("voice1"));
    }

    @Test
    public void deletesEntriesOlderThanTheExpireTime() throws Exception {
        String dir = folder.getRoot().getPath();
        // Eight days is past the seven-day expiry in the config, while the six-day age set below
        // stays inside it.
        long eightDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8);
        File oldRecord = write(VoiceFileUtils.getRecordFile(dir, "old"));
        // A subdirectory in the download directory checks that an expired folder is removed along
        // with its contents.
        File oldFolder = new File(VoiceFileUtils.getDownloadDirPath(dir), "folder");
        write(new File(oldFolder, "inner"));
        File newRecord = write(VoiceFileUtils.getRecordFile(dir, "new"));
        File newDownload = write(VoiceFileUtils.getDownloadFile(dir, "new"));
        // The times are set only after all writes, because writing "inner" would otherwise refresh
        // the folder's modification time.
        oldRecord.setLastModified(eightDaysAgo);
        oldFolder.setLastModified(eightDaysAgo);
        newDownload.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6));

        // The constructor alone is expected to start the expiry sweep, so the instance is not
        // kept.
        new VoiceFileCache(new VoiceMessageConfig(dir, 7, TimeUnit.DAYS), executors);
        drainDiskIO();

        assertFalse(oldRecord.exists());
        assertFalse(oldFolder.exists());
        assertTrue(newRecord.exists());
        assertTrue(newDownload.exists());
    }

    /**
     * Queues a task that counts the latch down and waits up to five seconds for it. The test takes
     * that task's run as the point where earlier queued disk work is done, and the assertion fails
     * on timeout.
     */
    private void drainDiskIO() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        executors.diskIO().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Creates the parent directories so that nested paths, such as the folder's inner file, can be
     * written. Writes a single zero byte and returns the same file so that callers can keep it.
     */
    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[1]);
        return file;
    }
}
