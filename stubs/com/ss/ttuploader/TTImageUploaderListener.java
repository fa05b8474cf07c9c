/*
 * Stand-in for the outside uploader's listener, which no package registry serves.
 */
package com.ss.ttuploader;

public interface TTImageUploaderListener {

    /**
     * event 3: a file is stored (info.mImageToskey); 4: a file failed (info.mErrcode);
     * 0: all are done; 2: any failed.
     */
    void onNotify(int event, long id, TTImageInfo info);
}
