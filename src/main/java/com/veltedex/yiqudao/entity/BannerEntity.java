/*
 * Models a response whose DataBean payload carries a list of BannerInfoBean items plus a visit
 * path, wrapped with a string code and message. Every member is a plain stored value with a getter
 * and setter, and no method validates, copies or combines fields. DataBean and BannerInfoBean
 * implement Serializable while the outer class does not, so only the payload and its items can be
 * written through Java serialization.
 */
package com.veltedex.yiqudao.entity;

import java.io.Serializable;
import java.util.List;

public class BannerEntity  {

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

    public static class DataBean implements Serializable {
        /**
         * The getter hands back this same list reference, so adding or removing items through it
         * changes this DataBean; it is null until setBannerInfo runs.
         */
        private List<BannerInfoBean> bannerInfo;
        private String visitPath;

        public List<BannerInfoBean> getBannerInfo() {
            return bannerInfo;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public void setBannerInfo(List<BannerInfoBean> bannerInfo) {
            this.bannerInfo = bannerInfo;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        public static class BannerInfoBean implements Serializable {

            /**
             * These int fields read 0 when never set, which cannot be told apart from a real 0 for
             * clickType, id or userId.
             */
            private int clickType;
            private int id;
            private String image;
            private String targetUrl;
            private int userId;

            public int getClickType() {
                return clickType;
            }

            public int getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            public String getTargetUrl() {
                return targetUrl;
            }

            public int getUserId() {
                return userId;
            }

            public void setClickType(int clickType) {
                this.clickType = clickType;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setTargetUrl(String targetUrl) {
                this.targetUrl = targetUrl;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }
        }
    }
}
