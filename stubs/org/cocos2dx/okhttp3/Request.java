// Stand-in for the engine-bundled okhttp3 Request. The system property "cocos2dx.okhttp3.base"
// (an origin such as http://127.0.0.1:8080) replaces the scheme, host and port of every URL,
// so that the game's fixed server address reaches a server on this machine.
package org.cocos2dx.okhttp3;

import okhttp3.HttpUrl;

public class Request {
    final okhttp3.Request request;

    Request(okhttp3.Request request) {
        this.request = request;
    }

    public static class Builder {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public Builder url(String url) {
            HttpUrl target = HttpUrl.get(url);
            String base = System.getProperty("cocos2dx.okhttp3.base");
            if (base != null) {
                HttpUrl origin = HttpUrl.get(base);
                target = target.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build();
            }
            builder.url(target);
            return this;
        }

        public Request build() {
            return new Request(builder.build());
        }
    }
}
