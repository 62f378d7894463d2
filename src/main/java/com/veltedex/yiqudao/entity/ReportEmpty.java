/*
 * Models the list of report reasons, each an id and a text, under code, msg and data.
 */
package com.veltedex.yiqudao.entity;

import java.util.List;

/**
 * Report types to choose from.
 */
public class ReportEmpty {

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
         * The list is null until set and is returned as stored, so edits made through the getter
         * change this object.
         */
        private List<ReportListBean> reportList;

        public List<ReportListBean> getReportList() {
            return reportList;
        }

        public void setReportList(List<ReportListBean> reportList) {
            this.reportList = reportList;
        }

        /**
         * Shares its shape with OptionEntity's ReportListBean yet is a different type, so
         * converting between them means copying content and id one by one.
         */
        public static class ReportListBean {

            private String content;
            /**
             * id is an int and reads 0 when never set.
             */
            private int id;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }
}
