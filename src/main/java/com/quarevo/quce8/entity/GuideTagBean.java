/*
 * Mutable holder for one guide category. Both fields can be set after parsing, and setTags keeps
 * the list reference it is given, so later changes to that list show through here.
 */
package com.quarevo.quce8.entity;

import java.util.List;

/**
 * One tag category of the guide screen and its tags.
 */
public class GuideTagBean {
    private String cateName;
    private List<String> tags;

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
