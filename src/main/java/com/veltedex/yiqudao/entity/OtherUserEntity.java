/*
 * Models a response about one user: code and msg strings wrap a Data payload, which in turn nests
 * a UserInfo holding the profile fields. Data also carries int flags, charge strings, contact
 * strings and a visitPath beside that profile. Data and UserInfo implement Serializable and the
 * outer class does not, so Java serialization works on the payload alone but not on the envelope.
 * All members are plain fields with pass-through accessors. Nothing is validated or converted, and
 * unset fields keep Java's defaults of null and 0.
 */
package com.veltedex.yiqudao.entity;

import java.io.Serializable;

public class OtherUserEntity {

    private String code;
    /**
     * Null until setData runs, so every nested read has to guard this level first.
     */
    private Data data;
    private String msg;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Serializing a Data with a non-null userInfo works only because UserInfo is Serializable too.
     * Adding a field of a non-serializable type here would make Java serialization throw
     * NotSerializableException whenever that field is non-null.
     */
    public static class Data implements Serializable {

        /**
         * contactCharge, photoCharge and videoCharge are strings, not numbers. Any arithmetic or
         * comparison needs an explicit parse, and a null or non-numeric value fails at that parse
         * rather than here.
         */
        private String contactCharge;
        /**
         * isBlack, isFollow and isPayContact are ints rather than booleans, so any value is stored
         * as given, and an unset flag reads 0.
         */
        private int isBlack;
        private int isFollow;
        private int isPayContact;
        private String photoCharge;
        /**
         * qqContact and weChatContact are plain strings with no format check; null means never
         * set.
         */
        private String qqContact;
        /**
         * Null until setUserInfo runs, so getUserInfo().getUserId() throws NullPointerException
         * when the payload has no profile.
         */
        private UserInfo userInfo;
        private String videoCharge;
        /**
         * visitPath lives on Data, not on UserInfo, so code that holds only a UserInfo cannot
         * reach it.
         */
        private String visitPath;
        private String weChatContact;

        public String getContactCharge() {
            return contactCharge;
        }

        public int getIsBlack() {
            return isBlack;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public int getIsPayContact() {
            return isPayContact;
        }

        public String getPhotoCharge() {
            return photoCharge;
        }

        public String getQqContact() {
            return qqContact;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public String getVideoCharge() {
            return videoCharge;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public String getWeChatContact() {
            return weChatContact;
        }

        public void setContactCharge(String contactCharge) {
            this.contactCharge = contactCharge;
        }

        public void setIsBlack(int isBlack) {
            this.isBlack = isBlack;
        }

        public void setIsFollow(int isFollow) {
            this.isFollow = isFollow;
        }

        public void setIsPayContact(int isPayContact) {
            this.isPayContact = isPayContact;
        }

        public void setPhotoCharge(String photoCharge) {
            this.photoCharge = photoCharge;
        }

        public void setQqContact(String qqContact) {
            this.qqContact = qqContact;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public void setVideoCharge(String videoCharge) {
            this.videoCharge = videoCharge;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        public void setWeChatContact(String weChatContact) {
            this.weChatContact = weChatContact;
        }

        /**
         * Flat profile bean that mixes int fields with string fields, including string flags. Its
         * Serializable marker is what lets a Data serialize with a profile attached.
         */
        public static class UserInfo implements Serializable {

            private String emotionStatus;
            private String getuiCid;
            private String headImage;
            /**
             * indexWeight is an int and reads 0 when unset.
             */
            private int indexWeight;
            /**
             * Unlike the int flags on Data, realFlag, bossFlag, goddessFlag, leaderFlag and
             * contactFlag are strings. Comparisons must use equals rather than ==, and null must
             * be handled.
             */
            private String realFlag;
            private String sex;
            private String showId;
            private String stature;
            /**
             * userId is a String here, while RankEntity's list entries hold userId as an int, so
             * moving an id between them needs an explicit conversion.
             */
            private String userId;
            private String userName;
            private String weight;
            private String bossFlag;
            private String goddessFlag;
            private String leaderFlag;
            private String contactFlag;
            /**
             * birthyear is a string, so any age calculation has to parse it first.
             */
            private String birthyear;
            private String channelId;
            private String channelCode;
            private String city;
            private String job;
            private String label;
            /**
             * indexShowList, whitelistFlag and disturbFlag are ints that default to 0 when never
             * set.
             */
            private int indexShowList;
            private int whitelistFlag;
            private int disturbFlag;
            /**
             * leaderDiscount is a string, and no numeric range is enforced on it.
             */
            private String leaderDiscount;
            private String bossUserid;
            /**
             * Field names such as chre and getuiCid are paired with getChre/setChre and
             * getGetuiCid/setGetuiCid. A rename must update the field and both of its accessors
             * together.
             */
            private String chre;
            private String autograph;
            private String backImg;
            private String backVideo;
            private String chatStatus;
            private String payAcctId;


            /**
             * The getters and setters below are listed alphabetically, not in field order. None of
             * them trims, copies or validates its value.
             */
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

            public String getChatStatus() {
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

            public int getDisturbFlag() {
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

            public String getPayAcctId() {
                return payAcctId;
            }

            public String getRealFlag() {
                return realFlag;
            }

            public String getSex() {
                return sex;
            }

            public String getShowId() {
                return showId;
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

            public void setChatStatus(String chatStatus) {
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

            public void setDisturbFlag(int disturbFlag) {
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

            public void setPayAcctId(String payAcctId) {
                this.payAcctId = payAcctId;
            }

            public void setRealFlag(String realFlag) {
                this.realFlag = realFlag;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public void setShowId(String showId) {
                this.showId = showId;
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

            /**
             * Accepts any int; nothing limits the stored value to a fixed set.
             */
            public void setWhitelistFlag(int whitelistFlag) {
                this.whitelistFlag = whitelistFlag;
            }
        }
    }
}
