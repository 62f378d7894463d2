/*
 * Represents a response with a string code, a message and a DataBean that holds a visit path and a
 * list of GetGiftListBean records, each made of a user name, gift image, gift name, gift count, an
 * itime string and a juzi int. Accessors only store and return values; nothing sums or converts
 * them.
 */
package com.veltedex.yiqudao.entity;

import java.util.List;

public class GiftItemEmpty {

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
         * The field is itself named getGiftList, so its accessors become getGetGiftList and
         * setGetGiftList; the list is returned by reference and is null until set.
         */
        private List<GetGiftListBean> getGiftList;
        private String visitPath;

        public List<GetGiftListBean> getGetGiftList() {
            return getGiftList;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public void setGetGiftList(List<GetGiftListBean> getGiftList) {
            this.getGiftList = getGiftList;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        public static class GetGiftListBean {

            private String dUserName;
            private String giftImage;
            private String giftName;
            /**
             * giftNum and juzi are ints that read 0 when absent; itime stays a String, so any
             * parsing is up to the caller.
             */
            private int giftNum;
            private String itime;
            private int juzi;

            /**
             * The accessors capitalize the D (getDUserName, setDUserName) while the field begins
             * with a lowercase d.
             */
            public String getDUserName() {
                return dUserName;
            }

            public String getGiftImage() {
                return giftImage;
            }

            public String getGiftName() {
                return giftName;
            }

            public int getGiftNum() {
                return giftNum;
            }

            public String getItime() {
                return itime;
            }

            public int getJuzi() {
                return juzi;
            }

            public void setDUserName(String dUserName) {
                this.dUserName = dUserName;
            }

            public void setGiftImage(String giftImage) {
                this.giftImage = giftImage;
            }

            public void setGiftName(String giftName) {
                this.giftName = giftName;
            }

            public void setGiftNum(int giftNum) {
                this.giftNum = giftNum;
            }

            public void setItime(String itime) {
                this.itime = itime;
            }

            public void setJuzi(int juzi) {
                this.juzi = juzi;
            }
        }
    }
}
