/*
 * Search row filled from JSON. isFocus is the only mutable field, so a follow tapped in the list
 * can flip it without a new search.
 */
package com.quarevo.quce8.response;

/**
 * One user found by a search. brief must not be null. isFocus is also set locally after a follow.
 */
public class UserSearchBody {

    private String id;

    private String headImg;

    private String nickname;

    private String brief;

    private boolean isFocus;

    public String getId() {
        return id;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBrief() {
        return brief;
    }

    public boolean isFocus() {
        return isFocus;
    }

    /**
     * The parameter is named focus but the field is isFocus, and the field name, not the accessor
     * names, is the JSON key.
     */
    public void setFocus(boolean focus) {
        isFocus = focus;
    }
}
