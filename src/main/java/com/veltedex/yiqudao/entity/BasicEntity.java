/*
 * Models the start-up reply in three levels: the envelope with code and msg, then Data with the
 * shared lists, base path and flags, then one small class per list entry. Every reference field is
 * null and every int is 0 until its setter runs, so readers must allow for absent sections.
 */
package com.veltedex.yiqudao.entity;

import java.util.List;
import java.util.Map;

/**
 * Start-up data: gifts, jobs, labels, the file base path and the server's feature flags.
 */
public class BasicEntity {

    private String code;
    private String msg;
    /**
     * data is null until setData runs, so a call such as getData().getGiftInfo() needs a guard.
     */
    private Data data;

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

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        /**
         * The lists are stored and returned as the same references, not copies, so changes made
         * through a getter show up in this object.
         */
        private List<GiftInfo> giftInfo;
        private List<JobInfo> jobInfo;
        private List<LabelInfo> labelInfo;
        private String visitPath;
        /**
         * Map.get returns null for a key the server did not send, and unboxing that null into a
         * boolean throws, so test a flag with Boolean.TRUE.equals(...).
         */
        private Map<String, Boolean> featureSwitch;

        public List<GiftInfo> getGiftInfo() {
            return giftInfo;
        }

        public void setGiftInfo(List<GiftInfo> giftInfo) {
            this.giftInfo = giftInfo;
        }

        public List<JobInfo> getJobInfo() {
            return jobInfo;
        }

        public void setJobInfo(List<JobInfo> jobInfo) {
            this.jobInfo = jobInfo;
        }

        public List<LabelInfo> getLabelInfo() {
            return labelInfo;
        }

        public void setLabelInfo(List<LabelInfo> labelInfo) {
            this.labelInfo = labelInfo;
        }

        public String getVisitPath() {
            return visitPath;
        }

        public void setVisitPath(String visitPath) {
            this.visitPath = visitPath;
        }

        public Map<String, Boolean> getFeatureSwitch() {
            return featureSwitch;
        }

        public void setFeatureSwitch(Map<String, Boolean> featureSwitch) {
            this.featureSwitch = featureSwitch;
        }

        /**
         * One gift. id is an int and reads 0 when unset, while chre is kept as a String, unlike
         * the int chre of CallChreSageBean.
         */
        public static class GiftInfo {

            private int id;
            private String name;
            private String chre;
            private String image;
            private String animationImage;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getChre() {
                return chre;
            }

            public void setChre(String chre) {
                this.chre = chre;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getAnimationImage() {
                return animationImage;
            }

            public void setAnimationImage(String animationImage) {
                this.animationImage = animationImage;
            }
        }

        public static class JobInfo {

            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Pairs a name with sex as a String. The sex values are not interpreted here, so code that
         * filters by them must match the server's strings exactly.
         */
        public static class LabelInfo {

            private String name;
            private String sex;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }
        }
    }
}
