// Stand-in for the unserved X5 browser engine (com.tencent.smtt): only the members this app calls, written from its callers.
package com.tencent.smtt.export.external.interfaces;

/** The answer to a JS dialog: confirm() lets the page go on. */
public interface JsResult {
    /**
     * The X5 JsResult also has cancel(), which this stub lacks.
     */
    void confirm();
}
