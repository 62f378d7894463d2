/*
 * Represents a response with a string code, a message and a DataBean holding a visit path and a
 * list of BlackListBean entries, each with an id, a name and a head-image string. All members are
 * stored values read and written through getters and setters, with no validation or copying.
 */
package com.veltedex.yiqudao.entity;

import java.util.List;

public class BlackListEntity {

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
         * Returned by reference from getBlackList, so edits through the returned list change this
         * object; null when never set.
         */
        private List<BlackListBean> blackList;
        private String visitPath;

        public List<BlackListBean> getBlackList() {
            return blackList;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public void setBlackList(List<BlackListBean> blackList) {
            this.blackList = blackList;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        public static class BlackListBean {

            private String dUserHeadImage;
            private int dUserId;
            private String dUserName;

            /**
             * The accessors capitalize the D (getDUserId, setDUserName) while the fields start
             * with a lowercase d, so accessor names and field names do not match letter for
             * letter.
             */
            public String getDUserHeadImage() {
                return dUserHeadImage;
            }

            public int getDUserId() {
                return dUserId;
            }

            public String getDUserName() {
                return dUserName;
            }

            public void setDUserHeadImage(String dUserHeadImage) {
                this.dUserHeadImage = dUserHeadImage;
            }

            public void setDUserId(int dUserId) {
                this.dUserId = dUserId;
            }

            public void setDUserName(String dUserName) {
                this.dUserName = dUserName;
            }
        }
    }
}
