/*
 * Represents a response with a string code, a message and a DataBean holding a visit path and a
 * list of UserListBean entries. Each entry keeps five fields, autograph, chre, headImage, userId
 * and userName, a subset of those kept by ListUserEntity.Data.UserList, through plain accessors
 * with no logic.
 */
package com.veltedex.yiqudao.entity;

import java.util.List;

public class MatchUserEmpty {

    private String code;
    private DataBean data;
    private String msg;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBean {

        /**
         * Returned by reference, so list changes made through getUserList affect this DataBean;
         * null until setUserList runs.
         */
        private List<UserListBean> userList;
        private String visitPath;

        public List<UserListBean> getUserList() {
            return userList;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public void setUserList(List<UserListBean> userList) {
            this.userList = userList;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        /**
         * Not Serializable, unlike ListUserEntity.Data.UserList, so these entries cannot go
         * through Java serialization as they stand.
         */
        public static class UserListBean {

            private String autograph;
            /**
             * chre and userId are ints and read 0 when unset; the three String fields read null.
             */
            private int chre;
            private String headImage;
            private int userId;
            private String userName;

            public String getAutograph() {
                return autograph;
            }

            public int getChre() {
                return chre;
            }

            public String getHeadImage() {
                return headImage;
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

            public void setChre(int chre) {
                this.chre = chre;
            }

            public void setHeadImage(String headImage) {
                this.headImage = headImage;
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
