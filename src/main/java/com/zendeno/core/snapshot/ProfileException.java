/*
 * Checked exception thrown by ProfileData when a snapshot file fails the corruption check or
 * cannot be loaded.
 */
package com.zendeno.core.snapshot;

public class ProfileException extends Exception {

    public ProfileException(String msg) {
        super(msg);
    }

    public ProfileException(String msg, Throwable root) {
        super(msg, root);
    }

    public ProfileException(Throwable root) {
        super(root);
    }

}
