/*
 * Gson model holding one value, the URL read from the key detail_url.
 */
package com.tormerex.sdk.login.model;

import com.google.gson.annotations.SerializedName;

public class UserSdkInfo {

    @SerializedName("detail_url")
    private String detailUrl;

    public String getDetailUrl() {
        return detailUrl;
    }
}
