/*
 * Holds a response made of a string code, a message and a nested DataBean payload, each filled
 * through its setter and read back through the matching getter. Nothing is computed or checked:
 * fields keep whatever was last set, with the strings and data null and goddessFlag 0 until
 * assigned.
 */
package com.veltedex.yiqudao.entity;

public class ApplyAuthInfo {

    private String code;
    /**
     * Null until setData is called, so a read such as getData().getVisitPath() needs a null check
     * first.
     */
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

    /**
     * Payload of four strings and one int flag; the int cannot be null, so an absent value and an
     * explicit 0 read the same.
     */
    public static class DataBean {

        private int goddessFlag;
        private String ruleImage;
        private String videoFile;
        private String visitParam;
        private String visitPath;

        public int getGoddessFlag() {
            return goddessFlag;
        }

        public String getRuleImage() {
            return ruleImage;
        }

        public String getVideoFile() {
            return videoFile;
        }

        public String getVisitParam() {
            return visitParam;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public void setGoddessFlag(int goddessFlag) {
            this.goddessFlag = goddessFlag;
        }

        public void setRuleImage(String ruleImage) {
            this.ruleImage = ruleImage;
        }

        public void setVideoFile(String videoFile) {
            this.videoFile = videoFile;
        }

        public void setVisitParam(String visitParam) {
            this.visitParam = visitParam;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }
    }
}
