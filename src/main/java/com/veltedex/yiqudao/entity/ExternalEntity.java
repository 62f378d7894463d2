/*
 * Holds a response code and message around a Data object of five string fields, each stored and
 * returned as is by its accessors with no parsing or checks.
 */
package com.veltedex.yiqudao.entity;

public class ExternalEntity {

    private String code;
    /**
     * Null until setData is called, so getData().getPrivacy() needs a null check first.
     */
    private Data data;
    private String msg;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * All five fields are Strings and read null until set; no default text is supplied, so callers
     * must handle null for each.
     */
    public static class Data {

        private String agreement;
        private String firstSc;
        private String privacy;
        private String waet;
        private String yzlj;

        public String getAgreement() {
            return agreement;
        }

        public String getFirstSc() {
            return firstSc;
        }

        public String getPrivacy() {
            return privacy;
        }

        public String getWaet() {
            return waet;
        }

        public String getYzlj() {
            return yzlj;
        }

        public void setAgreement(String agreement) {
            this.agreement = agreement;
        }

        public void setFirstSc(String firstSc) {
            this.firstSc = firstSc;
        }

        public void setPrivacy(String privacy) {
            this.privacy = privacy;
        }

        public void setWaet(String waet) {
            this.waet = waet;
        }

        public void setYzlj(String yzlj) {
            this.yzlj = yzlj;
        }
    }
}
