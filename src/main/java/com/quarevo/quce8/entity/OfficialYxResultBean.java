/*
 * Serializable pair of title and brief strings; both stay null until set.
 */
package com.quarevo.quce8.entity;

import java.io.Serializable;

public class OfficialYxResultBean implements Serializable {
    private String yxTitle;
    private String yxBrief;

    public String getYxTitle() {
        return yxTitle;
    }

    public void setYxTitle(String yxTitle) {
        this.yxTitle = yxTitle;
    }

    public String getYxBrief() {
        return yxBrief;
    }

    public void setYxBrief(String yxBrief) {
        this.yxBrief = yxBrief;
    }
}
