/*
 * Single setter-only field; the caller does the joining before calling setTags.
 */
package com.quarevo.quce8.form;

/**
 * The chosen guide tags joined with commas. Left null when nothing is chosen.
 */
public class TagForm {

    private String tags;

    public void setTags(String tags) {
        this.tags = tags;
    }
}
