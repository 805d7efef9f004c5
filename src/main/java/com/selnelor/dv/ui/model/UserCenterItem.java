/*
 * A menu entry that is either a section title or a link row. FragmentUserCenter builds lists of
 * these, and its click handler reads isOutLink, getUrl and the row position. The booleans are
 * parcelled as single bytes around the strings and the drawable id.
 */
package com.selnelor.dv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserCenterItem implements Parcelable {
    /**
     * Title rows have this set to true; in the fragment they carry drawable -1 and an empty URL.
     */
    private boolean IsTitle;
    private String Title;
    private String ItemName;
    private int drawableID;
    private String url;
    private boolean IsOutLink;

    /**
     * The parameter drawable is stored as drawableID. Title and ItemName are separate, so a title
     * row passes its heading in Title and null for ItemName.
     */
    public UserCenterItem(boolean IsTitle, String Title, String ItemName, int drawable, String url, boolean IsOutLink) {
        this.IsTitle = IsTitle;
        this.Title = Title;
        this.ItemName = ItemName;
        this.drawableID = drawable;
        this.url = url;
        this.IsOutLink = IsOutLink;
    }

    public boolean isTitle() {
        return IsTitle;
    }

    /**
     * Overloaded with setTitle(String): a boolean argument changes IsTitle, while a String
     * argument changes the heading text.
     */
    public void setTitle(boolean title) {
        IsTitle = title;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public int getDrawableID() {
        return drawableID;
    }

    public void setDrawableID(int drawableID) {
        this.drawableID = drawableID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isOutLink() {
        return IsOutLink;
    }

    public void setOutLink(boolean outLink) {
        IsOutLink = outLink;
    }

    public static Creator<UserCenterItem> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is title flag, Title, ItemName, drawableID, url, then out-link flag; each flag
        // is written as byte 1 or 0.
        dest.writeByte(this.IsTitle ? (byte) 1 : (byte) 0);
        dest.writeString(this.Title);
        dest.writeString(this.ItemName);
        dest.writeInt(this.drawableID);
        dest.writeString(this.url);
        dest.writeByte(this.IsOutLink ? (byte) 1 : (byte) 0);
    }

    public UserCenterItem() {
    }

    /**
     * Reads in the writeToParcel order; a nonzero byte gives true.
     */
    protected UserCenterItem(Parcel in) {
        this.IsTitle = in.readByte() != 0;
        this.Title = in.readString();
        this.ItemName = in.readString();
        this.drawableID = in.readInt();
        this.url = in.readString();
        this.IsOutLink = in.readByte() != 0;
    }

    public static final Creator<UserCenterItem> CREATOR = new Creator<UserCenterItem>() {
        @Override
        public UserCenterItem createFromParcel(Parcel source) {
            return new UserCenterItem(source);
        }

        @Override
        public UserCenterItem[] newArray(int size) {
            return new UserCenterItem[size];
        }
    };
}
