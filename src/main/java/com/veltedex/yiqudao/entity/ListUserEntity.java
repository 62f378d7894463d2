/*
 * Represents a response with a string code, a message and a Data object holding a visit path and a
 * list of UserList records. Each UserList carries twelve per-user fields, four Strings (autograph,
 * headImage, money, userName) and eight ints, all exposed through plain getters and setters.
 * Nothing is derived or validated: fields hold exactly what was last set. Only UserList implements
 * Serializable; Data and the outer class do not.
 */
package com.veltedex.yiqudao.entity;

import java.io.Serializable;
import java.util.List;

public class ListUserEntity  {

    private String code;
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

    public static class Data {
        /**
         * The element type is named UserList although each instance is one entry of this list;
         * getUserList returns the list by reference and it is null until set.
         */
        private List<UserList> userList;
        private String visitPath;

        public List<UserList> getUserList() {
            return userList;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public void setUserList(List<UserList> userList) {
            this.userList = userList;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        public static class UserList implements Serializable {

            private String autograph;
            /**
             * Read as 0 when never set, the same as each of the other seven int fields here.
             */
            private int birthyear;
            private int chatStatus;
            private int chre;
            /**
             * The three ...Flag fields are ints, not booleans, so they can hold values other than
             * 0 and 1 and read 0 when unset.
             */
            private int disturbFlag;
            private int goddessFlag;
            private String headImage;
            /**
             * money is a String rather than a number, so arithmetic on it needs the caller to
             * parse it, and parsing fails on null or non-numeric text.
             */
            private String money;
            private int realFlag;
            private int sex;
            /**
             * userId is an int like the other id fields in this package, so an unset id reads 0.
             */
            private int userId;
            private String userName;

            public String getAutograph() {
                return autograph;
            }

            public int getBirthyear() {
                return birthyear;
            }

            public int getChatStatus() {
                return chatStatus;
            }

            public int getChre() {
                return chre;
            }

            public int getDisturbFlag() {
                return disturbFlag;
            }

            public int getGoddessFlag() {
                return goddessFlag;
            }

            public String getHeadImage() {
                return headImage;
            }

            public String getMoney() {
                return money;
            }

            public int getRealFlag() {
                return realFlag;
            }

            public int getSex() {
                return sex;
            }

            public int getUserId() {
                return userId;
            }

            public String getUserName() {
                return userName;
            }

            public void setAutograph(String autograph) {
                this.autograph = autograph;
            }

            public void setBirthyear(int birthyear) {
                this.birthyear = birthyear;
            }

            public void setChatStatus(int chatStatus) {
                this.chatStatus = chatStatus;
            }

            public void setChre(int chre) {
                this.chre = chre;
            }

            public void setDisturbFlag(int disturbFlag) {
                this.disturbFlag = disturbFlag;
            }

            public void setGoddessFlag(int goddessFlag) {
                this.goddessFlag = goddessFlag;
            }

            public void setHeadImage(String headImage) {
                this.headImage = headImage;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public void setRealFlag(int realFlag) {
                this.realFlag = realFlag;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }
        }
    }
}
