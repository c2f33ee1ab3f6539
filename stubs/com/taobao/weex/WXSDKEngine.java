/*
 * Module base: a page-instance field plus abstract destroy.
 */
package com.taobao.weex;

/**
 * Stand-in for the Weex runtime's engine, in which uni-app hosts its modules. It holds only the
 * module base class that AudioFocusWXModule extends.
 */
public class WXSDKEngine {

    /**
     * A module that the host hands its page instance and tells when that page is destroyed.
     */
    public abstract static class DestroyableModule {
        /** The page instance, set by the host before it calls the module's methods. */
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
