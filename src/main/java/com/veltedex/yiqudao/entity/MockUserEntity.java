/*
 * Models one page of invitees under the usual code, msg and data envelope. The page holds one
 * visitPath and a list of entries.
 */
package com.veltedex.yiqudao.entity;

import java.util.List;

/**
 * One page of the invite list.
 */
public class MockUserEntity {

    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Given once for the page, not on each InviteListBean.
         */
        private String visitPath;
        private List<InviteListBean> inviteList;

        public String getVisitPath() {
            return visitPath;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        /**
         * The list is null until set and is returned as stored, not copied.
         */
        public List<InviteListBean> getInviteList() {
            return inviteList;
        }

        public void setInviteList(List<InviteListBean> inviteList) {
            this.inviteList = inviteList;
        }

        public static class InviteListBean {

            /**
             * Each entry mixes types: headImage, userName and diamondsNum are Strings, while
             * userId and sex are ints.
             */
            private String headImage;
            private String userName;
            /**
             * diamondsNum is a String, so summing or comparing counts needs parsing first, and
             * Integer.parseInt throws NumberFormatException on null or on text that is not digits.
             */
            private String diamondsNum;
            /**
             * userId and sex read 0 when unset, so a 0 cannot be told apart from a missing value.
             */
            private int userId;
            private int sex;

            public String getHeadImage() {
                return headImage;
            }

            public void setHeadImage(String headImage) {
                this.headImage = headImage;
            }

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getDiamondsNum() {
                return diamondsNum;
            }

            public void setDiamondsNum(String diamondsNum) {
                this.diamondsNum = diamondsNum;
            }

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public int getSex() {
                return sex;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }
        }
    }
}
