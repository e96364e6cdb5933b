/*
 * Immutable, serializable holder for one author id, set once through the constructor and only read
 * afterwards.
 */
package com.quarevo.quce8.form;

import java.io.Serializable;

public class FollowForm implements Serializable {

    private String authorId;

    public FollowForm(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorId() {
        return authorId;
    }
}
