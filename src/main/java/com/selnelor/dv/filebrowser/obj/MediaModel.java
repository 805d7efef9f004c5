/*
 * A Parcelable value object so a file entry can travel in intents and bundles: writeToParcel
 * writes the four fields and the Parcel constructor, reached through CREATOR, reads them back.
 */
package com.selnelor.dv.filebrowser.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file: its path on the camera or the phone, its name, type and size in bytes.
 */
public class MediaModel implements Parcelable {
    private String path;
    private String name;
    private int type;
    private long size;

    public MediaModel(String path, String name, int type, long size) {
        this.path = path;
        this.name = name;
        this.type = type;
        this.size = size;
    }

    /**
     * Reads in the same order writeToParcel writes, path, name, type, size; changing either order
     * corrupts the values read back.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        type = in.readInt();
        size = in.readLong();
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeLong(size);
    }

    /**
     * Android finds this static field by name when it rebuilds a MediaModel or an array of them
     * from a Parcel.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
