// Stand-in for Huawei AppGallery Connect's options: this app ships no agconnect-services.json,
// so every value is absent.
package com.huawei.agconnect;

import android.content.Context;

public class AGConnectOptionsBuilder {
    public AGConnectOptionsBuilder build(Context context) {
        return this;
    }

    public String getString(String path) {
        return null;
    }
}
