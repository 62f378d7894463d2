/*
 * Nests a single int, a number of seconds, in DataBean under code and msg.
 */
package com.veltedex.yiqudao.entity;

/**
 * Seconds after which a user counts as offline.
 */
public class OfflineSecondsEntity {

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
         * Reads 0 when unset. Multiply by 1000 to get a millisecond timeout, so 300 becomes 300000
         * ms, which is five minutes.
         */
        private int offLineSeconds;

        public int getOffLineSeconds() {
            return offLineSeconds;
        }

        public void setOffLineSeconds(int offLineSeconds) {
            this.offLineSeconds = offLineSeconds;
        }
    }
}
