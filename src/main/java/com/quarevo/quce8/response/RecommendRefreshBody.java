/*
 * Read-only holder; list is null when the reply omits it.
 */
package com.quarevo.quce8.response;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * One page of the recommend feed, kept as raw JSON cards.
 */
public class RecommendRefreshBody {

    private List<JsonObject> list;

    public List<JsonObject> getList() {
        return list;
    }
}
