/*
 * Serializable bean carrying a type, a name, an origin head, a result head and a similarity value,
 * all as strings, plus a platform tag; every field has a plain getter and setter.
 */
package com.quarevo.quce8.form;

import java.io.Serializable;

public class SimilarReportForm implements Serializable {

    /**
     * Defaults to "quce" until setPlatform replaces it.
     */
    private String platform = "quce";

    private String type;

    private String originHead;

    private String resultHead;

    // 相似度
    private String similarVal;

    private String name;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOriginHead() {
        return originHead;
    }

    public void setOriginHead(String originHead) {
        this.originHead = originHead;
    }

    public String getResultHead() {
        return resultHead;
    }

    public void setResultHead(String resultHead) {
        this.resultHead = resultHead;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returned exactly as stored; the string is never parsed or checked as a number in this class.
     */
    public String getSimilarVal() {
        return similarVal;
    }

    public void setSimilarVal(String similarVal) {
        this.similarVal = similarVal;
    }

}
