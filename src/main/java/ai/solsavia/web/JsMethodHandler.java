package ai.solsavia.web;

import org.json.JSONObject;

/**
 * Runs one method that a page calls through the bridge; cb names the page's callback.
 */
public interface JsMethodHandler {
    void handle(BaseWebController controller, JSONObject data, String cb);
}
