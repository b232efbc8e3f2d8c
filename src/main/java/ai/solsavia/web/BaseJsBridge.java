package ai.solsavia.web;

import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.web.utils.WebUtils;

import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import org.json.JSONObject;

import kotlin.Unit;

@Keep
public class BaseJsBridge {
    private final BaseWebController mController;

    public BaseJsBridge(BaseWebController controller) {
        this.mController = controller;
    }

    @JavascriptInterface
    public final void executeM(String str) {
        Unit unit;
        String cb = null;
        try {
            DevLogKt.logI("BaseJsBridge executeM params: " + str);
            if (str == null) {
                // A null payload returns without invoking any callback.
                return;
            }
            JSONObject jSONObject = new JSONObject(str);
            JSONObject optJSONObject = jSONObject.optJSONObject("data");
            String m = optJSONObject != null ? optJSONObject.optString("m") : null;
            // optString yields "" when "cb" is absent.
            cb = jSONObject.optString("cb");
            JsMethodHandler jsMethodHandler = JsMethods.getJsMethodHandler(m);
            // The instanceof test also turns a null lookup result into the failure path.
            JsMethodHandler jsMethodHandler2 = jsMethodHandler instanceof JsMethodHandler ? jsMethodHandler : null;
            if (jsMethodHandler2 != null) {
                // The handler receives the whole "data" object, "m" included.
                jsMethodHandler2.handle(this.mController, jSONObject.optJSONObject("data"), cb);
                unit = Unit.INSTANCE;
            } else {
                unit = null;
            }
            // No handler for the requested method: report failure to the callback
            if (unit == null) {
                WebUtils.invokeFailed(this.mController, cb);
            }
        } catch (Exception unused) {
            // A handler that throws reports failure too; malformed JSON has no callback to answer.
            WebUtils.invokeFailed(this.mController, cb);
        }
    }
}
