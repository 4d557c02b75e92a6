package com.ui.core;

/**
 * A request to close a window; a listener may veto it.
 */
public class CloseRequest {
    private boolean vetoed;

    public void veto() {
        // A veto can't be taken back: once any listener vetoes, isVetoed stays true.
        vetoed = true;
    }

    public boolean isVetoed() {
        return vetoed;
    }
}
