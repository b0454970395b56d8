package com.wx.scan.light.dao;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One saved document or folder. A folder keeps its children inline, as the JSON array
 * fileDaoBeans; images is a JSON array of the page paths.
 */
@Entity(tableName = "file")
public class FileDaoBean {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String title = "";
    private Long creatTime;
    private Long updateTime;
    /**
     * 0 top level, 1 inside a folder, 2 inside a sub-folder.
     */
    private int level;
    /**
     * 0 document scan, 1 text extraction, 2 e-card, 3 QR code, 4 translation or restore,
     * 5 format conversion.
     */
    private int type;
    private String cardType = "";
    private String images;
    private String fileDaoBeans;
    public boolean folder;
    /**
     * Selection in the lists; not stored.
     */
    @Ignore
    private boolean choose;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(Long creatTime) {
        this.creatTime = creatTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getFileDaoBeans() {
        return fileDaoBeans;
    }

    public void setFileDaoBeans(String fileDaoBeans) {
        this.fileDaoBeans = fileDaoBeans;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
