/*
 * Stand-in for the outside uploader's file result, which no package registry serves.
 */
package com.ss.ttuploader;

public class TTImageInfo {
    /** The error code of a failed file: its HTTP status, or -1 when the file could not be sent. */
    public int mErrcode;
    /** The key that the upload server gave a stored file. */
    public String mImageToskey;
}
