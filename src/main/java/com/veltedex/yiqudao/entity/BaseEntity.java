/*
 * Carries the reply shape shared by simple requests, with only a captcha field under data.
 */
package com.veltedex.yiqudao.entity;

/**
 * Plain reply: code ("200" = success), msg, and the captcha a send-code request may ask for (code "204").
 */
public class BaseEntity {

    /**
     * code is a String, so compare it with equals rather than ==. data stays null until setData,
     * so check it before reading the captcha.
     */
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

        private String captchaCode;

        public String getCaptchaCode() {
            return captchaCode;
        }

        public void setCaptchaCode(String captchaCode) {
            this.captchaCode = captchaCode;
        }
    }
}
