package com.quarevo.quce8.backend;

/** The backend stand-in's calls for the discovery feed, paper details, answers, thumbs, collects, follows, user pages and user search. */
class DiscoveryCalls {

    static void register(Backend backend) {
    }
}
