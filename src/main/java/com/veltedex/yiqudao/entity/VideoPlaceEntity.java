/*
 * Holds a response with a string code, a message and a DataBean. The DataBean has visitPath,
 * visitParam and a showList of ShowListBean entries, each with autograph, filePath, headImage,
 * userId and userName. Every field is public and also has a getter and setter over that same
 * field, so both ways of access see one value.
 */
package com.veltedex.yiqudao.entity;

import java.util.List;

public class VideoPlaceEntity {

    public String code;
    public String msg;
    public DataBean data;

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

        public String visitPath;
        public String visitParam;
        /**
         * Stays null until set. getShowList returns this same list, not a copy, so callers must
         * check for null, and any change they make to the list changes this DataBean.
         */
        public List<ShowListBean> showList;

        public List<ShowListBean> getShowList() {
            return showList;
        }

        public String getVisitParam() {
            return visitParam;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public void setShowList(List<ShowListBean> showList) {
            this.showList = showList;
        }

        public void setVisitParam(String visitParam) {
            this.visitParam = visitParam;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        public static class ShowListBean {

            public String autograph;
            public String filePath;
            public String headImage;
            /**
             * An int here, so an id that was never set reads as 0. UserInfoBean in UserEntity
             * keeps its userId as a String.
             */
            public int userId;
            public String userName;

            public String getAutograph() {
                return autograph;
            }

            public String getFilePath() {
                return filePath;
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

            public void setFilePath(String filePath) {
                this.filePath = filePath;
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
