package com.taobao.weex.bridge;

/**
 * Stand-in for the Weex runtime's handle on a page's JS callback, which the host hands in.
 */
public interface JSCallback {
    /** Answers the page once; the callback is spent after it. */
    void invoke(Object data);

    /** Answers the page and keeps the callback for later answers. */
    void invokeAndKeepAlive(Object data);
}
