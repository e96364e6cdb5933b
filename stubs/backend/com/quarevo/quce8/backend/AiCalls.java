package com.quarevo.quce8.backend;

/** The backend stand-in's calls for the AI photo tests: analyses computed from the uploaded file's bytes, and their report images. */
class AiCalls {

    static void register(Backend backend) {
    }
}
