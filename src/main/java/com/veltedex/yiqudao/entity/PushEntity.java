/*
 * Carries one flat message payload: an int type, the text, the sender's name and image, the gift
 * name, images and count, and the visitPath and filePath strings. It has no nesting and no
 * code/msg envelope, and every accessor is a pass-through with no checks.
 */
package com.veltedex.yiqudao.entity;

public class PushEntity {

    /**
     * type is an int with no enum or range check, so any value is stored; an unset type reads 0,
     * the same as an explicit 0.
     */
    private int type;
    private String giftAnimationImage;
    private String userName;
    private String text;
    private String giftName;
    private String userImage;
    private String giftImage;
    private String visitPath;
    private String filePath;

    /**
     * giftNum is the only other int field. It also defaults to 0, and negative values are accepted
     * unchanged.
     */
    private int giftNum;

    public String getFilePath() {
        return filePath;
    }

    public String getGiftAnimationImage() {
        return giftAnimationImage;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserName() {
        return userName;
    }

    public String getVisitPath() {
        return visitPath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGiftAnimationImage(String giftAnimationImage) {
        this.giftAnimationImage = giftAnimationImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVisitPath(String visitPath) {
        this.visitPath = visitPath;
    }
}
