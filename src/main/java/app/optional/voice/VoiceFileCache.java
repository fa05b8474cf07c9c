/*
 * Keeps voice files on local disk under the configured store path, looking in the download folder
 * first and then the record folder. Construction queues a disk-executor sweep that deletes entries
 * older than the configured expiry. Renames and deletes run on the same executor, so they complete
 * after the call returns.
 */
package app.optional.voice;

import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.module.voice.api.VoiceMessageConfig;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 本地文件的缓存
 * 设定缓存过期时间，超出则需要删除本地语音文件
 */
public class VoiceFileCache implements VoiceCache<File> {
    private String voiceDir;

    private AppExecutors executors;

    public VoiceFileCache(VoiceMessageConfig config, AppExecutors executors) {
        this.voiceDir = config.getVoiceStorePath();
        this.executors = executors;

        scheduleCleanup(config.getExpireTime(), config.getUnit());
    }


    @Override
    public boolean isCached(String voiceId) {
        // A downloaded copy is checked first. A path that exists as a directory does not count as
        // cached.
        File file = VoiceFileUtils.getDownloadFile(voiceDir, voiceId);
        // 判断下载的语音
        if (file.exists() && file.isFile()) {
            return true;
        }

        // 判断录制的语音
        file = VoiceFileUtils.getRecordFile(voiceDir, voiceId);
        return file.exists() && file.isFile();
    }

    public File getFile(String voiceId) {
        File file = VoiceFileUtils.getDownloadFile(this.voiceDir, voiceId);
        if (file.exists() && file.isFile()) {
            return file;
        }
        // Falls back to the record path without checking it, so the returned file may not exist.
        return VoiceFileUtils.getRecordFile(this.voiceDir, voiceId);
    }

    /**
     * 更新语音名字，主要应用于上传成功后进行voiceId与voiceName的更新
     */
    public void renameVoice(String srcVoiceId, String destVoiceId) {
        // Only the recorded copy is renamed; a downloaded copy under the old id stays where it is.
        executors.diskIO().execute(() -> {
            File src = VoiceFileUtils.getRecordFile(voiceDir, srcVoiceId);
            File dest = VoiceFileUtils.getRecordFile(voiceDir, destVoiceId);
            VoiceFileUtils.renameFile(src, dest);
        });
    }

    /**
     * Deletes only the recorded copy of this id.
     */
    public void deleteVoice(String voiceId) {
        executors.diskIO().execute(() -> {
            File file = VoiceFileUtils.getRecordFile(voiceDir, voiceId);
            VoiceFileUtils.deleteFile(file);
        });
    }

    /**
     * 清理过期的voice文件
     */
    private void scheduleCleanup(long expireTime, TimeUnit unit) {
        executors.diskIO().execute(() -> {
            // For example, expireTime 7 with TimeUnit.DAYS gives 604800000 ms.
            long expire = unit.toMillis(expireTime);
            deleteExpired(VoiceFileUtils.getRecordDirPath(voiceDir), expire);

            deleteExpired(VoiceFileUtils.getDownloadDirPath(voiceDir), expire);
        });
    }

    // 删除传入路径下的所有过期的语音文件
    private void deleteExpired(String path, long expire) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] voices = file.listFiles();
            if (voices == null) {
                return;
            }
            for (File voice : voices) {
                // Age is measured from lastModified. A file whose time cannot be read reports 0
                // and therefore counts as expired; an expired directory is removed with its
                // contents.
                if (System.currentTimeMillis() - voice.lastModified() >= expire) {
                    if (voice.isDirectory()) {
                        VoiceFileUtils.deleteDirectory(voice);
                    } else {
                        VoiceFileUtils.deleteFile(voice);
                    }
                }
            }
        }
    }

    @Override
    public File get(String voiceId) {
        return getFile(voiceId);
    }
}
