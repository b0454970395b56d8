/*
 * Carries a scan's page paths and labels through a Parcel. The constructors fill either just the
 * paths or every field; the six-argument one leaves qrtext null. writeToParcel and the Parcel
 * constructor form a pair that must keep the same field order, and CREATOR links them for Android.
 * The getters and setters give plain access with no checks.
 */
package com.wx.scan.light.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The pages of one scan, handed from screen to screen as the Intent extra "photos". type is the
 * label of the scan kind ("文档扫描", ...), qrtext the text of a scanned QR code.
 */
public class Photo implements Parcelable {

    private List<String> paths;
    private String type;
    private String title;
    private String cardType;
    private int level;
    private long creatTime;
    private String qrtext;

    /**
     * Only paths is set; the other fields stay null or 0.
     */
    public Photo(List<String> paths) {
        this.paths = paths;
    }

    public Photo(List<String> paths, String type, String title, String cardType, int level, long creatTime) {
        this(paths, type, title, cardType, level, creatTime, null);
    }

    /**
     * Stores references as given; the list is not copied, so later changes to it show here.
     */
    public Photo(List<String> paths, String type, String title, String cardType, int level, long creatTime, String qrtext) {
        this.paths = paths;
        this.type = type;
        this.title = title;
        this.cardType = cardType;
        this.level = level;
        this.creatTime = creatTime;
        this.qrtext = qrtext;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other mixes the fields up.
     */
    protected Photo(Parcel in) {
        paths = in.createStringArrayList();
        type = in.readString();
        title = in.readString();
        cardType = in.readString();
        level = in.readInt();
        creatTime = in.readLong();
        qrtext = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(paths);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(cardType);
        dest.writeInt(level);
        dest.writeLong(creatTime);
        dest.writeString(qrtext);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are needed.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild a Photo from a Parcel.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public String getQrtext() {
        return qrtext;
    }

    public void setQrtext(String qrtext) {
        this.qrtext = qrtext;
    }
}
