package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the jsbridge library: only the members this app calls. The app's handlers answer
 * the page nothing, so this answer channel has no members here.
 */
public interface CallBackFunction {
}
