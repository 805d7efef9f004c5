/*
 * Carries album status flags, a path and an int through EventBus. A sender sets the fields that
 * matter and posts one instance. AlbumFragment rescans when isDownloadFinish, isClip or
 * isDeleteFinish is true. Every flag starts false, path null and update 0 unless set.
 */
package com.selnelor.dv.localimage.obj;

public class MesageEvent {
    /**
     * Public, and also reachable through its getter and setter, unlike the other flags.
     */
    public boolean UpdateImageEditActivity;
    private boolean IsDownloadFinish;
    private boolean IsRefershPriview;
    private boolean IsTake;
    private boolean IsClip;
    private boolean IsSDCardFull;
    private boolean IsDeleteFinish;
    /**
     * Path of the file the event refers to; nothing here checks it.
     */
    private String path;
    /**
     * Plain int payload with no enforced range.
     */
    private int update;

    public MesageEvent() {
    }

    /**
     * Sets only the take flag; every other field keeps its default.
     */
    public MesageEvent(boolean isTake) {
        IsTake = isTake;
    }

    public boolean isRefershPriview() {
        return IsRefershPriview;
    }

    public void setRefershPriview(boolean refershPriview) {
        IsRefershPriview = refershPriview;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isUpdateImageEditActivity() {
        return UpdateImageEditActivity;
    }

    public void setUpdateImageEditActivity(boolean updateImageEditActivity) {
        UpdateImageEditActivity = updateImageEditActivity;
    }

    public boolean isTake() {
        return IsTake;
    }

    public void setTake(boolean take) {
        IsTake = take;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public boolean isDownloadFinish() {
        return IsDownloadFinish;
    }

    public void setDownloadFinish(boolean downloadFinish) {
        IsDownloadFinish = downloadFinish;
    }

    public boolean isClip() {
        return IsClip;
    }

    public void setClip(boolean clip) {
        IsClip = clip;
    }

    public boolean isSDCardFull() {
        return IsSDCardFull;
    }

    public void setSDCardFull(boolean SDCardFull) {
        IsSDCardFull = SDCardFull;
    }

    public boolean isDeleteFinish() {
        return IsDeleteFinish;
    }

    public void setDeleteFinish(boolean deleteFinish) {
        IsDeleteFinish = deleteFinish;
    }
}
