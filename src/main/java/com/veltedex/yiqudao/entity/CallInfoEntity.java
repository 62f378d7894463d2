/*
 * Wraps a response code and message around a Data object of four int fields and one string field,
 * etime, all set and read through plain accessors without checks or conversion.
 */
package com.veltedex.yiqudao.entity;

public class CallInfoEntity {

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
         * Unset int fields read 0, so a missing callTimeTotal or juziStatus is indistinguishable
         * from a real zero.
         */
        private int callTimeTotal;
        private int dUserId;
        /**
         * Kept as a String, so any parsing of it is left to the caller.
         */
        private String etime;
        private int juzi;
        private int juziStatus;

        public int getCallTimeTotal() {
            return callTimeTotal;
        }

        public String getEtime() {
            return etime;
        }

        public int getJuzi() {
            return juzi;
        }

        public int getJuziStatus() {
            return juziStatus;
        }

        /**
         * This accessor pair keeps a lowercase d (getdUserId, setdUserId), unlike the getDUserId
         * spelling used in BlackListBean.
         */
        public int getdUserId() {
            return dUserId;
        }

        public void setCallTimeTotal(int callTimeTotal) {
            this.callTimeTotal = callTimeTotal;
        }

        public void setEtime(String etime) {
            this.etime = etime;
        }

        public void setJuzi(int juzi) {
            this.juzi = juzi;
        }

        public void setJuziStatus(int juziStatus) {
            this.juziStatus = juziStatus;
        }

        public void setdUserId(int dUserId) {
            this.dUserId = dUserId;
        }
    }
}
