package com.quarevo.quce8.backend;

/** The backend stand-in's calls for official quizzes: papers, categories, topics, results, analyses, the h5 fate test and paper search. */
class OfficialCalls {

    static void register(Backend backend) {
    }
}
