/*
 * Read-only holder; list is null when the reply has no list key, so check it before iterating.
 */
package com.quarevo.quce8.response;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * One page of the caller's issued papers, kept as raw JSON rows.
 */
public class IssueHistoryBody {

    private List<JsonObject> list;

    public List<JsonObject> getList() {
        return list;
    }
}
