/*
 * Read-only holder; either array is null when its key is absent from the reply.
 */
package com.quarevo.quce8.response;

import com.google.gson.JsonArray;

/**
 * The users the caller follows and the users recommended to follow, kept as raw JSON for the
 * adapters.
 */
public class DiscoveryFocusBody {

    private JsonArray followList;

    private JsonArray recmdList;

    public JsonArray getFollowList() {
        return followList;
    }

    public JsonArray getRecmdList() {
        return recmdList;
    }
}
