/*
 * Topic holder that is Serializable, and its OptionBean options are too, so a topic and its
 * options can be serialized together. optionList stays null when the reply has no options.
 */
package com.quarevo.quce8.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One topic of an official test with its options. imgItem is shown only when imgCnt is above 0.
 */
public class TopicBean implements Serializable {
    private String title;
    private int imgCnt;
    private String imgItem;
    private List<OptionBean> optionList;

    public String getTitle() {
        return title;
    }

    public int getImgCnt() {
        return imgCnt;
    }

    public String getImgItem() {
        return imgItem;
    }

    public List<OptionBean> getOptionList() {
        return optionList;
    }
}
