/*
 * Mutable bean holding an origin URL, a result URL, an age and a platform tag, each read and
 * written through a plain getter and setter pair.
 */
package com.quarevo.quce8.form;

public class AgeReportForm {

    /**
     * Starts as "quce", so a caller that never calls setPlatform still carries that value.
     */
    private String platform = "quce";

    private String originUrl;

    private String resultUrl;

    private long age;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }
}
