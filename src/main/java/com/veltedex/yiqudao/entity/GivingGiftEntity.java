/*
 * Gift reply with code and msg, and one int flag nested in DataBean.
 */
package com.veltedex.yiqudao.entity;

/**
 * Reply to a gift; paySuccess 1 means the gift was paid for.
 */
public class GivingGiftEntity {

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
         * The flag is an int that defaults to 0, so a reply without it reads as something other
         * than 1, which is not paid.
         */
        private int paySuccess;

        public int getPaySuccess() {
            return paySuccess;
        }

        public void setPaySuccess(int paySuccess) {
            this.paySuccess = paySuccess;
        }
    }
}
