// Stand-in for the engine-bundled okhttp3 Response: wraps okhttp3's.
package org.cocos2dx.okhttp3;

import okhttp3.ResponseBody;

public class Response {
    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public ResponseBody body() {
        return response.body();
    }
}
