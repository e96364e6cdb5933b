package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the jsbridge library: only the members this app calls. Runs on the main thread
 * when the page calls the handler registered under its name.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
