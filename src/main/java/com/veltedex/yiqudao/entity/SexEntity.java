/*
 * Nests one String, the generated user name, in DataBean under code and msg.
 */
package com.veltedex.yiqudao.entity;

/**
 * A random nickname for the chosen gender.
 */
public class SexEntity {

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
         * The name is null until set, and data itself is null until setData, so a caller must
         * check both before showing the name.
         */
        private String userName;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
