// Stand-in for the GrowingIO analytics SDK's screenshot info (not served): keeps what it was read from.
package com.growingio.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenshotInfo {
    private String json;

    public static ScreenshotInfo fromJson(JSONObject json) {
        ScreenshotInfo info = new ScreenshotInfo();
        info.json = json.toString();
        return info;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
