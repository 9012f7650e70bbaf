// Stand-in for the unserved camera SDK (com.lechange.opensdk): only the members this app calls, written from its callers.
package com.lechange.opensdk.api.bean;

/** The cloud's device-online query. */
public class DeviceOnline {
    public static class Response {
        public ResponseData data = new ResponseData();
    }

    public static class ResponseData {
        /** "1" on line, "0" not. */
        public String onLine;
    }
}
