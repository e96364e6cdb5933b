/*
 * Editor row model. The two-argument constructor makes an empty row, leaving content null and
 * check false, while the four-argument one rebuilds a filled row. No field has a setter, so
 * changing a row means building a new instance.
 */
package com.quarevo.quce8.entity;

/**
 * One option row of the issue editor: its index, its label such as "A、", its text and whether it
 * is a correct answer.
 */
public class OptionDynamicInfo {
    private int index;
    private String option;
    private String content;
    private boolean check;

    public OptionDynamicInfo(int index, String option) {
        this.index = index;
        this.option = option;
    }

    public OptionDynamicInfo(int index, String option, String content, boolean check) {
        this.index = index;
        this.option = option;
        this.content = content;
        this.check = check;
    }

    public int getIndex() {
        return index;
    }

    public String getOption() {
        return option;
    }

    public String getContent() {
        return content;
    }

    public boolean isCheck() {
        return check;
    }
}
