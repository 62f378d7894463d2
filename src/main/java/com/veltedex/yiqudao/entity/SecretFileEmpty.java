/*
 * Describes a response listing photos and videos: code and msg wrap a DataBean with two int values
 * payPhoto and payVideo, a visitPath, and separate photo and video lists. PhotoListBean and
 * VideoListBean have identical fields and accessors but are distinct types. One list cannot hold
 * the other's entries without conversion.
 */
package com.veltedex.yiqudao.entity;

import java.util.List;

public class SecretFileEmpty {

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
         * payPhoto and payVideo are ints with no range check, and both read 0 until set.
         */
        private int payPhoto;
        private int payVideo;
        private String visitPath;
        /**
         * Either list stays null until set, which is a separate state from an empty list.
         */
        private List<PhotoListBean> photoList;
        private List<VideoListBean> videoList;

        public int getPayPhoto() {
            return payPhoto;
        }

        public int getPayVideo() {
            return payVideo;
        }

        public List<PhotoListBean> getPhotoList() {
            return photoList;
        }

        public List<VideoListBean> getVideoList() {
            return videoList;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public void setPayPhoto(int payPhoto) {
            this.payPhoto = payPhoto;
        }

        public void setPayVideo(int payVideo) {
            this.payVideo = payVideo;
        }

        public void setPhotoList(List<PhotoListBean> photoList) {
            this.photoList = photoList;
        }

        public void setVideoList(List<VideoListBean> videoList) {
            this.videoList = videoList;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        public static class VideoListBean {

            private String filePath;
            private int id;
            private int isFree;

            public String getFilePath() {
                return filePath;
            }

            public int getId() {
                return id;
            }

            /**
             * The accessor pair is isFree()/setFree(int) rather than getIsFree/setIsFree, and it
             * returns an int, not a boolean. Callers must compare the returned number, and an
             * unset entry reads 0.
             */
            public int isFree() {
                return isFree;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
            }

            /**
             * No this. is needed, because the parameter name free does not shadow the field
             * isFree.
             */
            public void setFree(int free) {
                isFree = free;
            }

            public void setId(int id) {
                this.id = id;
            }
        }

        public static class PhotoListBean {

            private String filePath;
            private int id;
            private int isFree;

            public String getFilePath() {
                return filePath;
            }

            public int getId() {
                return id;
            }

            /**
             * Same int-returning isFree()/setFree(int) pair as VideoListBean, so keep the two
             * classes matched when changing either.
             */
            public int isFree() {
                return isFree;
            }

            public void setFilePath(String filePath) {
                this.filePath = filePath;
            }

            public void setFree(int free) {
                isFree = free;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }
}
