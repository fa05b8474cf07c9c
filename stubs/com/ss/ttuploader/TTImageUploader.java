/*
 * Stand-in for the outside file uploader, which no package registry serves: a small working
 * replacement with the members that the library calls. start() posts each file over HTTP to
 * http://uploadDomain/upload with the user key, the authorization and the object type, and reads
 * the stored file's key from the JSON answer.
 */
package com.ss.ttuploader;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TTImageUploader {
    private String[] filePaths = new String[0];
    private String userKey;
    private String authorization;
    private String uploadDomain;
    private String objectType;
    private boolean openBoe;
    private TTImageUploaderListener listener;
    private volatile boolean stopped;

    public void setFilePath(int count, String[] paths) {
        filePaths = paths;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setImageUploadDomain(String uploadDomain) {
        this.uploadDomain = uploadDomain;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setOpenBoe(boolean openBoe) {
        this.openBoe = openBoe;
    }

    public void setListener(TTImageUploaderListener listener) {
        this.listener = listener;
    }

    public void start() {
        stopped = false;
        new Thread(() -> {
            boolean failed = false;
            for (int i = 0; i < filePaths.length && !stopped; i++) {
                TTImageInfo info = upload(filePaths[i]);
                if (stopped) {
                    return;
                }
                failed |= info.mImageToskey == null;
                listener.onNotify(info.mImageToskey == null ? 4 : 3, i, info);
            }
            if (!stopped) {
                listener.onNotify(failed ? 2 : 0, 0, null);
            }
        }).start();
    }

    public void stop() {
        stopped = true;
    }

    private TTImageInfo upload(String path) {
        TTImageInfo info = new TTImageInfo();
        info.mErrcode = -1;
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(path));
            URL url = new URL("http://" + uploadDomain + "/upload?user_key="
                    + URLEncoder.encode(userKey, "UTF-8") + "&object_type="
                    + URLEncoder.encode(objectType, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", authorization);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            info.mErrcode = connection.getResponseCode();
            if (info.mErrcode == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    info.mImageToskey = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().get("key").getAsString();
                }
            }
        } catch (IOException e) {
            // mErrcode stays -1: the file could not be sent.
        }
        return info;
    }
}
