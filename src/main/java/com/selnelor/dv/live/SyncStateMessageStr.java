package com.selnelor.dv.live;

/**
 * A state sync from a new-path camera: the mode is a name, the state is
 * CameraParmeras.CAMERA_STATE_WORKING_STR while working and CAMERA_STATE_WORKING_END when idle.
 */
public class SyncStateMessageStr {
    public String mode;
    public int state;
    public int event;
    public int pasttime;
}
