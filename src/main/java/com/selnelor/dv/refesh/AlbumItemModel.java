/*
 * Holds one album entry (a path, a timestamp and a media type code) plus a file length and two
 * selection flags for list screens. It is a Parcelable, but writeToParcel and the Parcel
 * constructor carry only path, date and type, in that order, so after a round trip length is 0 and
 * both flags are false. The TYPE_ constants are the values isImage, isVideo and isHDVideo compare
 * against; any other type value, such as the 5 used for directory scans, makes all three false.
 */
package com.selnelor.dv.refesh;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumItemModel implements Parcelable {

    private String mPath;
    /**
     * Units depend on the producer: MediaScanTask stores MediaStore DATE_ADDED, which is in
     * seconds, from the media query, and File.lastModified, in milliseconds, from the directory
     * scan.
     */
    private long mAddedDate;
    private int mType;
    /**
     * File size in bytes when set by the directory scan; not written to the Parcel.
     */
    private long length;
    /**
     * Selection state for list UI; both flags start false and neither is written to the Parcel.
     */
    private boolean IsSelect;
    private boolean isNeedShowSelect;

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_HD_VIDEO = 3;

    public AlbumItemModel(String path, long dateAdded, int type) {
        mPath = path;
        mAddedDate = dateAdded;
        mType = type;
    }

    public AlbumItemModel() {
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public long getAddedDate() {
        return mAddedDate;
    }

    public void setAddedDate(long addedDate) {
        this.mAddedDate = addedDate;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public boolean isImage() {
        return mType == TYPE_IMAGE;
    }

    public boolean isVideo() {
        return mType == TYPE_VIDEO;
    }

    public boolean isHDVideo() {
        return mType == TYPE_HD_VIDEO;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setSelect(boolean select) {
        IsSelect = select;
    }

    public boolean isNeedShowSelect() {
        return isNeedShowSelect;
    }

    public void setNeedShowSelect(boolean needShowSelect) {
        isNeedShowSelect = needShowSelect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in AlbumItemModel(Parcel); a new field has to be
        // added at the same position in both.
        dest.writeString(this.mPath);
        dest.writeLong(this.mAddedDate);
        dest.writeInt(this.mType);
    }

    protected AlbumItemModel(Parcel in) {
        this.mPath = in.readString();
        this.mAddedDate = in.readLong();
        this.mType = in.readInt();
    }

    /**
     * Required by the Parcelable contract; Android looks it up by this exact name to rebuild
     * single instances and arrays.
     */
    public static final Parcelable.Creator<AlbumItemModel> CREATOR = new Parcelable.Creator<AlbumItemModel>() {
        @Override
        public AlbumItemModel createFromParcel(Parcel source) {
            return new AlbumItemModel(source);
        }

        @Override
        public AlbumItemModel[] newArray(int size) {
            return new AlbumItemModel[size];
        }
    };
}
