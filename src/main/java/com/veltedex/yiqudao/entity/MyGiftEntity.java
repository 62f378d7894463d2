/*
 * Holds a response envelope made of a string code, a string msg and a DataBean payload. The
 * payload carries one visitPath string and a list of gift entries. Every type is a plain mutable
 * bean: setters store exactly what they receive with no checks, and getters return the same
 * references. A caller that edits the returned list therefore changes this object's contents.
 */
package com.veltedex.yiqudao.entity;

import java.util.List;

public class MyGiftEntity {

    private String code;
    /**
     * Null until setData is called, so a chain such as getData().getGiftList() must check this
     * level first.
     */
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
         * Null until set; a missing list and an empty list are different states, and readers must
         * handle both.
         */
        private List<GiftListBean> giftList;

        public String getVisitPath() {
            return visitPath;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        public List<GiftListBean> getGiftList() {
            return giftList;
        }

        public void setGiftList(List<GiftListBean> giftList) {
            this.giftList = giftList;
        }

        public static class GiftListBean {

            /**
             * giftId and giftNum are ints, so an entry that never had them set reads 0, the same
             * as an explicit 0.
             */
            private int giftId;
            private String giftImage;
            private String giftName;
            private String giftNoLightImage;
            private int giftNum;

            public int getGiftId() {
                return giftId;
            }

            public String getGiftImage() {
                return giftImage;
            }

            public String getGiftName() {
                return giftName;
            }

            public String getGiftNoLightImage() {
                return giftNoLightImage;
            }

            public int getGiftNum() {
                return giftNum;
            }

            public void setGiftId(int giftId) {
                this.giftId = giftId;
            }

            public void setGiftImage(String giftImage) {
                this.giftImage = giftImage;
            }

            public void setGiftName(String giftName) {
                this.giftName = giftName;
            }

            public void setGiftNoLightImage(String giftNoLightImage) {
                this.giftNoLightImage = giftNoLightImage;
            }

            public void setGiftNum(int giftNum) {
                this.giftNum = giftNum;
            }
        }
    }
}
