package com.quarevo.quce8.backend;

/** The backend stand-in's calls for publishing: drafts, published papers, my issues, my collects and my fans. */
class IssueCalls {

    static void register(Backend backend) {
    }
}
