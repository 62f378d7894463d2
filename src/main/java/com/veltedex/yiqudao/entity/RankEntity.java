/*
 * Holds a ranked-list response: code and msg strings wrap a DataBean with one visitPath and a list
 * of per-user entries. Each entry holds a name, head image, sex, userId and topValue. Only the
 * outer class is marked Serializable; the nested beans are not. All accessors are plain
 * pass-throughs with no checks.
 */
package com.veltedex.yiqudao.entity;

import java.io.Serializable;
import java.util.List;

public class RankEntity implements Serializable{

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

        private String visitPath;
        /**
         * Stored as given. Nothing here sorts the list by topValue, so its order is whatever the
         * payload or caller supplied.
         */
        private List<UserTopListBean> userTopList;

        public List<UserTopListBean> getUserTopList() {
            return userTopList;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public void setUserTopList(List<UserTopListBean> userTopList) {
            this.userTopList = userTopList;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        public static class UserTopListBean {

            private String headImage;
            /**
             * sex and userId are ints here and default to 0, while OtherUserEntity keeps both as
             * strings.
             */
            private int sex;
            /**
             * topValue is an int, so it cannot hold values above 2147483647, and it reads 0 when
             * unset.
             */
            private int topValue;
            private int userId;
            private String userName;

            public String getHeadImage() {
                return headImage;
            }

            public int getSex() {
                return sex;
            }

            public int getTopValue() {
                return topValue;
            }

            public int getUserId() {
                return userId;
            }

            public String getUserName() {
                return userName;
            }

            public void setHeadImage(String headImage) {
                this.headImage = headImage;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public void setTopValue(int topValue) {
                this.topValue = topValue;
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
