/*
 * Holds a token reply with code and msg at the top and the token one level down, in DataBean.
 */
package com.veltedex.yiqudao.entity;

/**
 * Reply carrying an Agora RTM token for one channel.
 */
public class AgoraRtmTokenEntity {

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
         * Both data and token are null until set, so reading the token needs a null check on
         * getData() first.
         */
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
