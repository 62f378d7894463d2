/*
 * Nests three values in Data under code and msg: callFlag as an int, and callMin and callId as
 * Strings.
 */
package com.veltedex.yiqudao.entity;

/**
 * Whether a call may start: callFlag 0 verify first, 1 allowed, 2 recharge; callMin minutes affordable.
 */
public class WhetherCallEntity {

    private String code;
    private String msg;
    private Data data;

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

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * callFlag reads 0 when unset, which under the scheme above means verify first, so a reply
         * without the flag never reads as allowed.
         */
        private int callFlag;
        /**
         * callMin is a String, so turn it into a number before using it as minutes, for example
         * "5" to 5. Integer.parseInt throws on null.
         */
        private String callMin;
        private String callId;

        public int getCallFlag() {
            return callFlag;
        }

        public void setCallFlag(int callFlag) {
            this.callFlag = callFlag;
        }

        public String getCallMin() {
            return callMin;
        }

        public void setCallMin(String callMin) {
            this.callMin = callMin;
        }

        public String getCallId() {
            return callId;
        }

        public void setCallId(String callId) {
            this.callId = callId;
        }
    }
}
