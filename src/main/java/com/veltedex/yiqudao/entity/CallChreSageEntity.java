/*
 * Wraps a price list in the usual code, msg and DataBean envelope, with one single-field bean per
 * price.
 */
package com.veltedex.yiqudao.entity;

import java.util.List;

/**
 * Call prices a verified user may choose from.
 */
public class CallChreSageEntity {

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
         * This list is null until set, so callers check it before iterating.
         */
        private List<CallChreSageBean> callChreSage;

        public List<CallChreSageBean> getCallChreSage() {
            return callChreSage;
        }

        public void setCallChreSage(List<CallChreSageBean> callChreSage) {
            this.callChreSage = callChreSage;
        }

        public static class CallChreSageBean {

            /**
             * Each price is an int and reads 0 if never set, so a 0 here cannot be told apart from
             * a missing price.
             */
            private int chre;

            public int getChre() {
                return chre;
            }

            public void setChre(int chre) {
                this.chre = chre;
            }
        }
    }
}
