/*
 * Wraps a statistics response: code and msg strings around a Data holder whose only field is a
 * StatisticsInfo of counters and totals. Reading any counter takes three calls,
 * getData().getStatisticsInfo() and then the getter, and each level can be null if it was never
 * set. Most counters are strings, but friendNum and visitNum are ints. Callers therefore parse
 * some values and use others directly.
 */
package com.veltedex.yiqudao.entity;

public class StatisticsInfoEntity {

    private String code;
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
     * Data holds nothing but statisticsInfo, which adds one nesting level between the envelope and
     * the counters.
     */
    public static class Data {

        private StatisticsInfo statisticsInfo;

        public StatisticsInfo getStatisticsInfo() {
            return statisticsInfo;
        }

        public void setStatisticsInfo(StatisticsInfo statisticsInfo) {
            this.statisticsInfo = statisticsInfo;
        }

        public static class StatisticsInfo {

            /**
             * These totals are strings, so sums and numeric comparisons need parsing first. For
             * example, "12".compareTo("3") is negative because '1' sorts before '3', the opposite
             * of numeric order.
             */
            private String callJuziTotal;
            private String callNumTotal;
            private String callTimeTotal;
            /**
             * diam, juzi and juziTotal are kept as strings, so whatever text the payload carries,
             * including any decimal part, is stored exactly as given.
             */
            private String diam;
            private String fansNum;
            private String followNum;
            /**
             * friendNum is an int, unlike fansNum and followNum beside it. When unset it reads 0,
             * while those read null.
             */
            private int friendNum;
            private String juzi;
            private String juziTotal;
            private String subordinateDiamTotal;
            private String subordinateTotal;
            private String talkn;
            /**
             * visitNum is the second int counter; it defaults to 0 and accepts negative values
             * unchanged.
             */
            private int visitNum;
            private String withTotal;

            public String getCallJuziTotal() {
                return callJuziTotal;
            }

            public String getCallNumTotal() {
                return callNumTotal;
            }

            public String getCallTimeTotal() {
                return callTimeTotal;
            }

            public String getDiam() {
                return diam;
            }

            public String getFansNum() {
                return fansNum;
            }

            public String getFollowNum() {
                return followNum;
            }

            public int getFriendNum() {
                return friendNum;
            }

            public String getJuzi() {
                return juzi;
            }

            public String getJuziTotal() {
                return juziTotal;
            }

            public String getSubordinateDiamTotal() {
                return subordinateDiamTotal;
            }

            public String getSubordinateTotal() {
                return subordinateTotal;
            }

            public String getTalkn() {
                return talkn;
            }

            public int getVisitNum() {
                return visitNum;
            }

            public String getWithTotal() {
                return withTotal;
            }

            public void setCallJuziTotal(String callJuziTotal) {
                this.callJuziTotal = callJuziTotal;
            }

            public void setCallNumTotal(String callNumTotal) {
                this.callNumTotal = callNumTotal;
            }

            public void setCallTimeTotal(String callTimeTotal) {
                this.callTimeTotal = callTimeTotal;
            }

            public void setDiam(String diam) {
                this.diam = diam;
            }

            public void setFansNum(String fansNum) {
                this.fansNum = fansNum;
            }

            public void setFollowNum(String followNum) {
                this.followNum = followNum;
            }

            public void setFriendNum(int friendNum) {
                this.friendNum = friendNum;
            }

            public void setJuzi(String juzi) {
                this.juzi = juzi;
            }

            public void setJuziTotal(String juziTotal) {
                this.juziTotal = juziTotal;
            }

            public void setSubordinateDiamTotal(String subordinateDiamTotal) {
                this.subordinateDiamTotal = subordinateDiamTotal;
            }

            public void setSubordinateTotal(String subordinateTotal) {
                this.subordinateTotal = subordinateTotal;
            }

            /**
             * Like every setter here, setTalkn stores the string without checking that it is
             * numeric, so a bad value only surfaces when something parses it.
             */
            public void setTalkn(String talkn) {
                this.talkn = talkn;
            }

            public void setVisitNum(int visitNum) {
                this.visitNum = visitNum;
            }

            public void setWithTotal(String withTotal) {
                this.withTotal = withTotal;
            }
        }
    }
}
