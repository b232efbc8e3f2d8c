/*
 * Exposes executeM to page JavaScript. It parses a JSON message and reads the method name from
 * data.m and the callback id from cb. It then runs the matching JsMethods handler with the
 * controller, the data object and the callback, or reports failure to that callback.
 */
package ai.solsavia.web;

import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.web.utils.WebUtils;

import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
public class BaseJsBridge {
    private final BaseWebController mController;

    public BaseJsBridge(BaseWebController controller) {
        this.mController = controller;
    }

    @JavascriptInterface
    public final void executeM(String params) {
        // Declared before the try so the catch block can answer the callback once it has been
        // read.
        String cb = null;
        try {
            DevLogKt.logI("BaseJsBridge executeM params: " + params);
            if (params == null) {
                return;
            }
            JSONObject message = new JSONObject(params);
            JSONObject data = message.optJSONObject("data");
            // A message with no data object, such as {"cb":"c1"}, leaves m null, and the lookup
            // decides what a null name yields.
            String m = data != null ? data.optString("m") : null;
            cb = message.optString("cb");
            JsMethodHandler jsMethodHandler = JsMethods.getJsMethodHandler(m);
            if (jsMethodHandler != null) {
                jsMethodHandler.handle(this.mController, data, cb);
            } else {
                // No handler for the requested method: report failure to the callback
                WebUtils.invokeFailed(this.mController, cb);
            }
        } catch (Exception e) {
            // A handler that throws reports failure too; malformed JSON has no callback to answer.
            WebUtils.invokeFailed(this.mController, cb);
        }
    }
}
