/*
 * Nests two ints in DataBean under code and msg.
 */
package com.veltedex.yiqudao.entity;

/**
 * Chat allowance with one user: canTalk 1 allows chat while msgNum stays above 0.
 */
public class TalkNumberEntity {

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
         * Both read 0 when unset. For example, canTalk 1 with msgNum 3 allows chat, while the same
         * canTalk with msgNum 0 does not.
         */
        private int msgNum;
        private int canTalk;

        public int getMsgNum() {
            return msgNum;
        }

        public void setMsgNum(int msgNum) {
            this.msgNum = msgNum;
        }

        public int getCanTalk() {
            return canTalk;
        }

        public void setCanTalk(int canTalk) {
            this.canTalk = canTalk;
        }
    }
}
