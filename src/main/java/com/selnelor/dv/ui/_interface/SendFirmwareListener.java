package com.selnelor.dv.ui._interface;

/**
 * Told by FirmwareClientThread how a firmware upload to the camera ended.
 */
public interface SendFirmwareListener {
    /**
     * @param IsFinish true when every byte of the firmware was sent, false when the upload failed
     */
    void sendToCamera(boolean IsFinish);
}
