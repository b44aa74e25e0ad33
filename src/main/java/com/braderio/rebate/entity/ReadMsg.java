package com.braderio.rebate.entity;

/**
 * Whether the user has a message not yet read (isRead true shows the red dot). Java, so that
 * callers may read it both as the property isRead and as isRead().
 */
public class ReadMsg {
    private boolean isRead;

    public boolean isRead() {
        return isRead;
    }
}
