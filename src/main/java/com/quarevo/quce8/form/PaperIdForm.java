/*
 * There is no setter or getter, so the id cannot change after the constructor.
 */
package com.quarevo.quce8.form;

/**
 * Wraps one paper id, fixed at construction.
 */
public class PaperIdForm {

    private String paperId;

    public PaperIdForm(String paperId) {
        this.paperId = paperId;
    }
}
