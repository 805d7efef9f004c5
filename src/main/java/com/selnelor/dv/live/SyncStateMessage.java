package com.selnelor.dv.live;

/**
 * A state sync from the camera on the old path: the mode number, the state code, the event code
 * (an index into Common.aEventStringRes) and the seconds the current job has run.
 */
public class SyncStateMessage {
    public int mode;
    public int state;
    public int event;
    public int pasttime;
}
