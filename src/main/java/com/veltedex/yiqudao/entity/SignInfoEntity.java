/*
 * Nests three ints in DataBean under code and msg: the claimed flag and the amounts for today and
 * tomorrow.
 */
package com.veltedex.yiqudao.entity;

/**
 * Daily check-in state (todaySign 1 = claimed) and rewards; also the reply to follow and blacklist requests.
 */
public class SignInfoEntity {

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
         * All three read 0 when unset, so a reply without todaySign reads as not claimed.
         */
        private int todaySign;
        /**
         * When this class holds a follow or blacklist reply, check code rather than these fields,
         * which stay 0 unless set.
         */
        private int todayJuzi;
        private int tomorrowJuzi;

        public int getTodaySign() {
            return todaySign;
        }

        public void setTodaySign(int todaySign) {
            this.todaySign = todaySign;
        }

        public int getTodayJuzi() {
            return todayJuzi;
        }

        public void setTodayJuzi(int todayJuzi) {
            this.todayJuzi = todayJuzi;
        }

        public int getTomorrowJuzi() {
            return tomorrowJuzi;
        }

        public void setTomorrowJuzi(int tomorrowJuzi) {
            this.tomorrowJuzi = tomorrowJuzi;
        }
    }
}
