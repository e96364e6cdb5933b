/*
 * Two-part reply: the header is bound to the typed AuthorInfo class, while the paper rows stay raw
 * JsonObject. Either part is null when its key is absent.
 */
package com.quarevo.quce8.response;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A user's home page: the author header and one page of the author's papers as raw JSON rows.
 */
public class UserPageBody {

    private AuthorInfo authorInfo;

    private List<JsonObject> paperList;

    public AuthorInfo getAuthorInfo() {
        return authorInfo;
    }

    public List<JsonObject> getPaperList() {
        return paperList;
    }

    /**
     * Static, so it is created without any UserPageBody instance.
     */
    public static class AuthorInfo {

        private String authorHeadImg;

        private int issueNum;

        private int followNum;

        private int thumbNum;

        private String authorNickname;

        private String authorBrief;

        /**
         * Gson binds by field name, so the reply key must be isFocus; the accessor name does not
         * change the key.
         */
        private boolean isFocus;//当前用户是否已关注

        public String getAuthorHeadImg() {
            return authorHeadImg;
        }

        public int getIssueNum() {
            return issueNum;
        }

        public int getFollowNum() {
            return followNum;
        }

        public int getThumbNum() {
            return thumbNum;
        }

        public String getAuthorNickname() {
            return authorNickname;
        }

        public String getAuthorBrief() {
            return authorBrief;
        }

        public boolean isFocus() {
            return isFocus;
        }
    }
}
