/*
 * Read-only holder filled from JSON; value is an int, so a reply without it reads as 0.
 */
package com.quarevo.quce8.entity;

/**
 * One home category tab: the label shown and the type value its papers are loaded by.
 */
public class CategoryBean {
    private String label;
    private int value;

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }
}
