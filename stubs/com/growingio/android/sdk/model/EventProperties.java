// Stand-in for the GrowingIO analytics SDK's event properties (not served): the fields EventDefinition matches on.
package com.growingio.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EventProperties {
    public String name;
    public String domain;
    public String path;
    public String xpath;
    public String platform;

    public static EventProperties fromJson(JSONObject json) {
        EventProperties properties = new EventProperties();
        properties.name = json.optString("name", null);
        properties.domain = json.optString("domain", null);
        properties.path = json.optString("path", null);
        properties.xpath = json.optString("xpath", null);
        properties.platform = json.optString("platform", null);
        return properties;
    }

    public EventProperties copy() {
        EventProperties properties = new EventProperties();
        properties.name = name;
        properties.domain = domain;
        properties.path = path;
        properties.xpath = xpath;
        properties.platform = platform;
        return properties;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("name", name).putOpt("domain", domain).putOpt("path", path)
                    .putOpt("xpath", xpath).putOpt("platform", platform);
        } catch (JSONException e) {
            // only strings are put
        }
        return json;
    }
}
