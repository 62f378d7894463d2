/*
 * Models a response with capitalized fields: an int Code, string Date, Message and Token, and a
 * Value payload of app and channel strings, six boolean switches, a jump category and URL, and a
 * list of AdvertUrlJson entries. Each member is a stored value with a getter and setter; no method
 * derives or checks anything. Value and AdvertUrlJson implement Serializable, while the outer
 * class does not.
 */
package com.veltedex.yiqudao.entity;

import java.io.Serializable;
import java.util.List;

public class ChannelSwitchEntity {

    /**
     * Unlike the other response wrappers in this package, the code is an int, so it reads 0 before
     * setCode is called.
     */
    private int Code;
    private String Date;
    private String Message;
    private String Token;
    /**
     * The field shares the name of the nested class Value; the accessors spell the type as
     * ChannelSwitchEntity.Value so the signature plainly refers to the class.
     */
    private Value Value;

    public int getCode() {
        return Code;
    }

    public String getDate() {
        return Date;
    }

    public String getMessage() {
        return Message;
    }

    public String getToken() {
        return Token;
    }

    public ChannelSwitchEntity.Value getValue() {
        return Value;
    }

    /**
     * The parameter is lowercase so that Code = code assigns the field; naming the parameter Code
     * would turn this into a self-assignment and leave the field unchanged. The same holds for
     * every setter in this file, including setSwitch with its aSwitch parameter.
     */
    public void setCode(int code) {
        Code = code;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setValue(ChannelSwitchEntity.Value value) {
        Value = value;
    }

    public static class Value implements Serializable {

        private String AppName;
        private String AppTypeName;
        private String ChannelName;
        private String DownloadUrl;
        /**
         * The six boolean switches default to false when never set; their getters read isIs...
         * because the is prefix is added to field names that already begin with Is.
         */
        private boolean IsLimit;
        private boolean IsOpenAdvert;
        private boolean IsOpenDown;
        private boolean IsOpenFuse;
        private boolean IsOpenJump;
        private boolean IsOpenPut;
        private int JumpCategory;
        private String JumpUrl;
        /**
         * Field and nested class share the name AdvertUrlJson, so the accessors write the element
         * type as Value.AdvertUrlJson; the list is returned by reference and is null until set.
         */
        private List<AdvertUrlJson> AdvertUrlJson;

        public String getAppName() {
            return AppName;
        }

        public String getAppTypeName() {
            return AppTypeName;
        }

        public String getChannelName() {
            return ChannelName;
        }

        public String getDownloadUrl() {
            return DownloadUrl;
        }

        public boolean isIsLimit() {
            return IsLimit;
        }

        public boolean isIsOpenAdvert() {
            return IsOpenAdvert;
        }

        public boolean isIsOpenDown() {
            return IsOpenDown;
        }

        public boolean isIsOpenFuse() {
            return IsOpenFuse;
        }

        public boolean isIsOpenJump() {
            return IsOpenJump;
        }

        public boolean isIsOpenPut() {
            return IsOpenPut;
        }

        public int getJumpCategory() {
            return JumpCategory;
        }

        public String getJumpUrl() {
            return JumpUrl;
        }

        public List<Value.AdvertUrlJson> getAdvertUrlJson() {
            return AdvertUrlJson;
        }

        public void setAppName(String appName) {
            AppName = appName;
        }

        public void setAppTypeName(String appTypeName) {
            AppTypeName = appTypeName;
        }

        public void setChannelName(String channelName) {
            ChannelName = channelName;
        }

        public void setDownloadUrl(String downloadUrl) {
            DownloadUrl = downloadUrl;
        }

        public void setIsLimit(boolean isLimit) {
            IsLimit = isLimit;
        }

        public void setIsOpenAdvert(boolean isOpenAdvert) {
            IsOpenAdvert = isOpenAdvert;
        }

        public void setIsOpenDown(boolean isOpenDown) {
            IsOpenDown = isOpenDown;
        }

        public void setIsOpenFuse(boolean isOpenFuse) {
            IsOpenFuse = isOpenFuse;
        }

        public void setIsOpenJump(boolean isOpenJump) {
            IsOpenJump = isOpenJump;
        }

        public void setIsOpenPut(boolean isOpenPut) {
            IsOpenPut = isOpenPut;
        }

        public void setJumpCategory(int jumpCategory) {
            JumpCategory = jumpCategory;
        }

        public void setJumpUrl(String jumpUrl) {
            JumpUrl = jumpUrl;
        }

        public void setAdvertUrlJson(List<Value.AdvertUrlJson> advertUrlJson) {
            AdvertUrlJson = advertUrlJson;
        }

        public static class AdvertUrlJson implements Serializable{

            private String ImgUrl;
            private String JumpUrl;
            /**
             * An int, so it reads 0 when never set; the JumpUrl beside it is separate from Value's
             * own JumpUrl.
             */
            private int Switch;

            public String getImgUrl() {
                return ImgUrl;
            }

            public String getJumpUrl() {
                return JumpUrl;
            }

            public int getSwitch() {
                return Switch;
            }

            public void setImgUrl(String imgUrl) {
                ImgUrl = imgUrl;
            }

            public void setJumpUrl(String jumpUrl) {
                JumpUrl = jumpUrl;
            }

            public void setSwitch(int aSwitch) {
                Switch = aSwitch;
            }
        }
    }
}
