/*
 * Wraps one int code posted on EventBus, which AlbumFragment reads as a selection or delete
 * command.
 */
package com.selnelor.dv.localimage.obj;

public class MessageFileEvent {
    private int MESSAGE_EVENT;

    public int getMESSAGE_EVENT() {
        return MESSAGE_EVENT;
    }

    public void setMESSAGE_EVENT(int MESSAGE_EVENT) {
        this.MESSAGE_EVENT = MESSAGE_EVENT;
    }
}
