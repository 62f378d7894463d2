/*
 * Models a response with a string code, a message and a DataBean holding a visit path and a list
 * of UserTalkListBean items, each with an id, a content string and int fields for apply status,
 * talk seconds and talk type. Every member is a stored value with a getter and setter and no logic
 * of its own.
 */
package com.veltedex.yiqudao.entity;

import java.io.Serializable;
import java.util.List;

public class GreetEntity {

    private String code;
    private DataBean data;
    private String msg;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBean {
        /**
         * Returned as the same list object, so changes through getUserTalkList alter this
         * DataBean; null until set.
         */
        private List<UserTalkListBean> userTalkList;
        private String visitPath;

        public List<UserTalkListBean> getUserTalkList() {
            return userTalkList;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public void setUserTalkList(List<UserTalkListBean> userTalkList) {
            this.userTalkList = userTalkList;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        /**
         * Serializable, unlike DataBean and the outer class, so single items can be handed on
         * through Java serialization; its int fields all read 0 until set.
         */
        public static class UserTalkListBean implements Serializable {

            private int applyStatus;
            /**
             * content is the only String in the item and is null until setContent is called.
             */
            private String content;
            private int id;
            private int talkSecond;
            private int talkType;

            public int getApplyStatus() {
                return applyStatus;
            }

            public String getContent() {
                return content;
            }

            public int getId() {
                return id;
            }

            public int getTalkSecond() {
                return talkSecond;
            }

            public int getTalkType() {
                return talkType;
            }

            public void setApplyStatus(int applyStatus) {
                this.applyStatus = applyStatus;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setTalkSecond(int talkSecond) {
                this.talkSecond = talkSecond;
            }

            public void setTalkType(int talkType) {
                this.talkType = talkType;
            }
        }
    }
}
