/*
 * Read-only holder filled from JSON; content stays null when the reply has no content key, as no
 * default list is set.
 */
package com.quarevo.quce8.entity;

import java.util.List;

/**
 * A fate result. Each content row is "title$$brief", with a literal \n for line breaks.
 */
public class FateBean {
    private String title;
    private List<String> content;

    public String getTitle() {
        return title;
    }

    public List<String> getContent() {
        return content;
    }
}
