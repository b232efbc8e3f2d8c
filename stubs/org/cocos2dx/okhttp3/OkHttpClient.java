// Stand-in for the HTTP client bundled in the Cocos2d-x engine: hands each call on to okhttp3.
package org.cocos2dx.okhttp3;

import java.io.IOException;

public class OkHttpClient {
    private final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }

    public static class Call {
        private final okhttp3.Call call;

        Call(okhttp3.Call call) {
            this.call = call;
        }

        public Response execute() throws IOException {
            return new Response(call.execute());
        }
    }
}
