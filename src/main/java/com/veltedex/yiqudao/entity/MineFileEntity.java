/*
 * Lists the user's files as path-and-id pairs, with a single visitPath given once for the whole
 * list rather than for each file.
 */
package com.veltedex.yiqudao.entity;

import java.util.List;

/**
 * The signed-in user's own files (photos or videos) under visitPath.
 */
public class MineFileEntity {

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
         * Stored once per reply rather than on each FileListBean, so code that shows a file reads
         * both this value and the file's own filePath.
         */
        private String visitPath;
        /**
         * The list is null until set.
         */
        private List<FileListBean> fileList;

        public String getVisitPath() {
            return visitPath;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        public List<FileListBean> getFileList() {
            return fileList;
        }

        public void setFileList(List<FileListBean> fileList) {
            this.fileList = fileList;
        }

        public static class FileListBean {

            private String filePath;
            /**
             * id is an int that reads 0 when unset, so 0 cannot be told apart from a missing id.
             */
            private int id;

            public String getFilePath() {
                return filePath;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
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
