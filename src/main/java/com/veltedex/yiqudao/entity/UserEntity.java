/*
 * Holds a parsed user response as plain beans with no checks or conversion. UserEntity carries a
 * string code, a message and a DataBean. DataBean carries session strings and a nested
 * UserInfoBean with the profile. Nothing here fills the objects, so whatever code reads the
 * response must call the setters, and callers reach the profile through getData().getUserInfo().
 * Any level can be null until it is set, so reading a nested value needs a null check at each
 * step.
 */
package com.veltedex.yiqudao.entity;

import java.io.Serializable;

public class UserEntity {

    /**
     * code, msg and data are private and reached only through the accessors below. Because code is
     * a String, a result code has to be compared as text with equals, not as a number with ==.
     */
    private String code;
    private String msg;
    /**
     * Stays null until setData is called. getData returns this same object, so changes made
     * through it show in this entity.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Implements Serializable, and so does its UserInfoBean, so a whole DataBean with its profile
     * can go through Java serialization. The outer UserEntity does not implement Serializable, so
     * only this nested part can travel that way.
     */
    public static class DataBean implements Serializable{

        /**
         * Null until setUserInfo is called. toString embeds it through UserInfoBean.toString, so
         * an unset profile prints as userInfo=null.
         */
        private UserInfoBean userInfo;
        /**
         * The name rongToke is used as it stands by its getter and setter, so any code that refers
         * to this value must use that exact spelling.
         */
        private String rongToke;
        private String aesKey;
        private String token;
        private String agoraRtmToken;

        private String visitPath;

        /**
         * phone and userName also exist on UserInfoBean. Nothing here copies one into the other,
         * so the two copies can hold different values.
         */
        private String phone;
        private String registerId;
        private String openId;
        private String userName;

        public String getAesKey() {
            return aesKey;
        }

        public String getAgoraRtmToken() {
            return agoraRtmToken;
        }

        public String getOpenId() {
            return openId;
        }

        public String getPhone() {
            return phone;
        }

        public String getRegisterId() {
            return registerId;
        }

        public String getRongToke() {
            return rongToke;
        }

        public String getToken() {
            return token;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public String getUserName() {
            return userName;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public void setAesKey(String aesKey) {
            this.aesKey = aesKey;
        }

        public void setAgoraRtmToken(String agoraRtmToken) {
            this.agoraRtmToken = agoraRtmToken;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setRegisterId(String registerId) {
            this.registerId = registerId;
        }

        public void setRongToke(String rongToke) {
            this.rongToke = rongToke;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Stores the reference as given, so later changes to the passed UserInfoBean show through
         * this DataBean.
         */
        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        /**
         * toString lists only userInfo, agoraRtmToken, rongToke, aesKey and token. It leaves out
         * visitPath, phone, registerId, openId and userName, so a field added to this class is not
         * printed unless it is also added to the string.
         */
        @Override
        public String toString() {
            return "{" + "userInfo=" + userInfo + ", agoraRtmToken='" + agoraRtmToken + '\'' + ", rongToke='" + rongToke + '\'' + ", aesKey='" + aesKey + '\'' + ", token='" + token + '\'' + '}';
        }

        /**
         * Keeps the profile as flat fields. Most are Strings, including the ones named as flags,
         * so their values are compared as text. Only chatStatus, whitelistFlag, indexShowList and
         * indexWeight are ints.
         */
        public static class UserInfoBean implements Serializable {

            private String disturbFlag;
            private String bossFlag;
            /**
             * birthyear, stature and weight are Strings, so arithmetic on them needs parsing
             * first. Integer.parseInt throws on null or on text that is not a number.
             */
            private String birthyear;
            private String backVideo;
            private String autograph;
            private String contactFlag;
            private String backImg;
            private String getuiCid;
            private String city;
            private String leaderDiscount;
            private String bossUserid;
            private String sex;
            private String label;
            private String userName;
            /**
             * userId and bossUserid are Strings here, while ShowListBean in VideoPlaceEntity keeps
             * userId as an int. Matching the two needs a conversion such as String.valueOf.
             */
            private String userId;
            private String phone;
            private String stature;
            private String goddessFlag;
            private String headImage;
            /**
             * As an int, chatStatus holds 0 until it is set, so a profile that never received it
             * cannot be told apart from one that got 0. The same holds for whitelistFlag,
             * indexShowList and indexWeight.
             */
            private int chatStatus;
            private String emotionStatus;
            private String leaderFlag;
            private String realFlag;
            private String job;
            private int whitelistFlag;
            private String weight;

            private String chre;
            private String channelCode;
            private String channelId;

            private int indexShowList;
            private int indexWeight;

            public String getAutograph() {
                return autograph;
            }

            public String getBackImg() {
                return backImg;
            }

            public String getBackVideo() {
                return backVideo;
            }

            public String getBirthyear() {
                return birthyear;
            }

            public String getBossFlag() {
                return bossFlag;
            }

            public String getBossUserid() {
                return bossUserid;
            }

            public String getChannelCode() {
                return channelCode;
            }

            public String getChannelId() {
                return channelId;
            }

            public int getChatStatus() {
                return chatStatus;
            }

            public String getChre() {
                return chre;
            }

            public String getCity() {
                return city;
            }

            public String getContactFlag() {
                return contactFlag;
            }

            public String getDisturbFlag() {
                return disturbFlag;
            }

            public String getEmotionStatus() {
                return emotionStatus;
            }

            public String getGetuiCid() {
                return getuiCid;
            }

            public String getGoddessFlag() {
                return goddessFlag;
            }

            public String getHeadImage() {
                return headImage;
            }

            public int getIndexShowList() {
                return indexShowList;
            }

            public int getIndexWeight() {
                return indexWeight;
            }

            public String getJob() {
                return job;
            }

            public String getLabel() {
                return label;
            }

            public String getLeaderDiscount() {
                return leaderDiscount;
            }

            public String getLeaderFlag() {
                return leaderFlag;
            }

            public String getPhone() {
                return phone;
            }

            public String getRealFlag() {
                return realFlag;
            }

            public String getSex() {
                return sex;
            }

            public String getStature() {
                return stature;
            }

            public String getUserId() {
                return userId;
            }

            public String getUserName() {
                return userName;
            }

            public String getWeight() {
                return weight;
            }

            public int getWhitelistFlag() {
                return whitelistFlag;
            }

            public void setAutograph(String autograph) {
                this.autograph = autograph;
            }

            public void setBackImg(String backImg) {
                this.backImg = backImg;
            }

            public void setBackVideo(String backVideo) {
                this.backVideo = backVideo;
            }

            public void setBirthyear(String birthyear) {
                this.birthyear = birthyear;
            }

            public void setBossFlag(String bossFlag) {
                this.bossFlag = bossFlag;
            }

            public void setBossUserid(String bossUserid) {
                this.bossUserid = bossUserid;
            }

            public void setChannelCode(String channelCode) {
                this.channelCode = channelCode;
            }

            public void setChannelId(String channelId) {
                this.channelId = channelId;
            }

            public void setChatStatus(int chatStatus) {
                this.chatStatus = chatStatus;
            }

            public void setChre(String chre) {
                this.chre = chre;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setContactFlag(String contactFlag) {
                this.contactFlag = contactFlag;
            }

            public void setDisturbFlag(String disturbFlag) {
                this.disturbFlag = disturbFlag;
            }

            public void setEmotionStatus(String emotionStatus) {
                this.emotionStatus = emotionStatus;
            }

            public void setGetuiCid(String getuiCid) {
                this.getuiCid = getuiCid;
            }

            public void setGoddessFlag(String goddessFlag) {
                this.goddessFlag = goddessFlag;
            }

            public void setHeadImage(String headImage) {
                this.headImage = headImage;
            }

            public void setIndexShowList(int indexShowList) {
                this.indexShowList = indexShowList;
            }

            public void setIndexWeight(int indexWeight) {
                this.indexWeight = indexWeight;
            }

            public void setJob(String job) {
                this.job = job;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public void setLeaderDiscount(String leaderDiscount) {
                this.leaderDiscount = leaderDiscount;
            }

            public void setLeaderFlag(String leaderFlag) {
                this.leaderFlag = leaderFlag;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public void setRealFlag(String realFlag) {
                this.realFlag = realFlag;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public void setStature(String stature) {
                this.stature = stature;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public void setWeight(String weight) {
                this.weight = weight;
            }

            public void setWhitelistFlag(int whitelistFlag) {
                this.whitelistFlag = whitelistFlag;
            }

            /**
             * Prints most profile fields but skips disturbFlag, leaderFlag, whitelistFlag,
             * indexShowList, indexWeight, channelCode and channelId. An unset String prints as
             * null inside quotes, as in city='null'.
             */
            @Override
            public String toString() {
                return "{" + "bossFlag='" + bossFlag + '\'' + ", birthyear='" + birthyear + '\'' + ", backVideo='" + backVideo + '\''
                        + ", contactFlag='" + contactFlag + '\'' + ", city='" + city + '\'' + ", autograph='" + autograph + '\''
                        + ", backImg='" + backImg + '\'' + ", leaderDiscount='" + leaderDiscount + '\'' + ", realFlag='" + realFlag + '\''
                        + ", bossUserid='" + bossUserid + '\'' + ", chatStatus=" + chatStatus + ", chre='" + chre + '\''
                        + ", headImage='" + headImage + '\'' + ", sex='" + sex + '\'' + ", weight='" + weight + '\''
                        + ", label='" + label + '\'' + ", userName='" + userName + '\'' + ", userId='" + userId + '\''
                        + ", emotionStatus='" + emotionStatus + '\'' + ", phone='" + phone + '\'' + ", getuiCid='" + getuiCid + '\''
                        + ", stature='" + stature + '\'' + ", job='" + job + '\'' + ", goddessFlag='" + goddessFlag + '\''
                        + '}';
            }
        }
    }
}
