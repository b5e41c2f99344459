/*
 * Gson model of an init response. Its data holds a list of banners, and each banner has an image
 * URL, a target URL and an int type.
 */
package com.tormerex.sdk.init.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseInit {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Stays null when the JSON has no arrbanners key, because Gson leaves missing fields
         * unset.
         */
        @SerializedName("arrbanners")
        private List<BannersObject> arrbanners;

        public List<BannersObject> getArrbanners() {
            return arrbanners;
        }
    }

    public static class BannersObject {

        @SerializedName("img_url")
        private String imgUrl;

        @SerializedName("target_url")
        private String targetUrl;

        /** 0 open an app, 1 Facebook, 2 Messenger, 3 browser. */
        @SerializedName("type")
        private int type;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            // Meant for logging; a null field prints as "null".
            return "BannersObject{imgUrl='" + imgUrl + "', targetUrl='" + targetUrl + "', type=" + type + "}";
        }
    }
}
