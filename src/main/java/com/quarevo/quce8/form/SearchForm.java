/*
 * Setter-only body with one field, null until setWord is called.
 */
package com.quarevo.quce8.form;

/**
 * Paper search by a word, sent as typed.
 */
public class SearchForm {

    private String word;

    public void setWord(String word) {
        this.word = word;
    }
}
