/*
 * Request body built through setters only: the caller fills a ReportInfo, attaches it with
 * setReportInfo, and sets appId and unionId. Nothing is read back, since there are no getters, and
 * any setter left uncalled leaves its field null.
 */
package com.quarevo.quce8.form;

/**
 * Request for the beauty report image. Every report value is sent as text.
 */
public class BeautyReportForm {

    private String appId;

    private String unionId;

    private ReportInfo reportInfo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setReportInfo(ReportInfo reportInfo) {
        this.reportInfo = reportInfo;
    }

    /**
     * Static nested, so it can be created without an outer form. Numeric results such as age,
     * beauty or percent must be turned into a String before their setter is called.
     */
    public static class ReportInfo {

        private String head;
        private String age;
        private String beauty;
        private String gender;
        private String keyword;
        private String percent;
        private String health;
        private String small;
        /**
         * attr1 and attr2 are passed through as given; nothing here checks their content.
         */
        private String attr1;
        private String attr2;

        public void setHead(String head) {
            this.head = head;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setBeauty(String beauty) {
            this.beauty = beauty;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public void setHealth(String health) {
            this.health = health;
        }

        public void setSmall(String small) {
            this.small = small;
        }

        public void setAttr1(String attr1) {
            this.attr1 = attr1;
        }

        public void setAttr2(String attr2) {
            this.attr2 = attr2;
        }
    }
}
