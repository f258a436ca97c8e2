/*
 * Parses one event definition from JSON, matches it against other definitions by domain, path and
 * xpath, and writes it back as JSON. matchesEvent and isExactlyEqual both test the argument's
 * filter against this object's attrs: the first allows wildcard patterns and the second uses plain
 * equality. toJson writes the full record with versions and screenshot, while toBasicJson writes
 * only the core fields.
 */
package com.growingio.android.sdk.model;

import android.text.TextUtils;

import com.growingio.android.sdk.collection.GConfig;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDefinition {

    String comment;
    public String eventId;
    public String name;
    public String eventType;
    public String platform;
    public String source;
    public EventProperties filter;
    public EventProperties attrs;
    public boolean archived;
    ScreenshotInfo screenshot;

    public EventDefinition() {
    }

    /**
     * A missing required key throws IllegalArgumentException, so no definition is left with null
     * fields. Only source and status are optional, and archived is set only for status "archived".
     */
    public EventDefinition(JSONObject json) {
        try {
            eventId = json.getString("id");
            name = json.getString("name");
            eventType = json.getString("eventType");
            platform = json.getString("platform");
            source = json.optString("source");
            attrs = EventProperties.fromJson(json.getJSONObject("attrs"));
            filter = EventProperties.fromJson(json.getJSONObject("filter"));
            screenshot = ScreenshotInfo.fromJson(json.getJSONObject("screenshot"));
            archived = TextUtils.equals(json.optString("status"), "archived");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean matchesWildcard(String stringA, String stringB) {
        return TextUtils.equals(stringA, stringB) || TextUtils.isEmpty(stringB) ||
                (stringB.contains("*") && stringA != null && Pattern.matches(Pattern.quote(stringB).replace("*", "\\E.*\\Q"), stringA));
    }

    /**
     * Needs non-null attrs and filter. It copies the identity fields and comment, and gives the
     * copy its own attrs and filter from their copy(); source, screenshot and archived keep their
     * defaults.
     */
    public EventDefinition copy() {
        EventDefinition definition = new EventDefinition();
        definition.eventId = eventId;
        definition.platform = platform;
        definition.eventType = eventType;
        definition.name = name;
        definition.comment = comment;
        definition.attrs = attrs.copy();
        definition.filter = filter.copy();
        return definition;
    }

    public void setScreenshot(ScreenshotInfo screenshot) {
        this.screenshot = screenshot;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilterName(String name) {
        filter.name = name;
    }

    /**
     * Compares this definition's attrs with the argument's filter field by field, with no
     * wildcards, and also requires the argument's platform to be Android, ignoring case.
     */
    public boolean isExactlyEqual(EventDefinition definition) {
        return TextUtils.equals(definition.eventType, eventType) &&
                "Android".equalsIgnoreCase(definition.platform) &&
                TextUtils.equals(definition.filter.domain, attrs.domain) &&
                TextUtils.equals(definition.filter.path, attrs.path) &&
                TextUtils.equals(definition.filter.xpath, attrs.xpath);
    }

    /**
     * Works like isExactlyEqual, except that domain, path and xpath in the argument's filter may
     * each be a wildcard pattern or empty. eventType is compared with equals, so this definition's
     * eventType must not be null.
     */
    public boolean matchesEvent(EventDefinition eventDefinition) {
        return "Android".equalsIgnoreCase(eventDefinition.platform) && eventType.equals(eventDefinition.eventType) &&
                matchesWildcard(attrs.domain, eventDefinition.filter.domain) &&
                matchesWildcard(attrs.path, eventDefinition.filter.path) &&
                matchesWildcard(attrs.xpath, eventDefinition.filter.xpath);
    }

    /**
     * @return 包含了完整信息的json数据
     */
    public JSONObject toJson() {
        JSONObject out = new JSONObject();
        // A JSONException stops filling at that key, and the partly filled object is still
        // returned.
        try {
            out.put("id", eventId);
            out.put("name", name);
            out.put("eventType", eventType);
            out.put("platform", platform);
            out.put("attrs", attrs.toJson());
            out.put("filter", filter.toJson());
            out.put("comment", comment);
            out.put("appVersion", GConfig.sAppVersion);
            out.put("sdkVersion", "0.9.91_2f57ce1");
            // 当且仅当 source 不为空时，才向外写。
            if (!TextUtils.isEmpty(source)) {
                out.put("source", source);
            }
            // A missing screenshot is written as an empty object rather than left out.
            out.put("screenshot", screenshot != null ? screenshot.toJson() : new JSONObject());
        } catch (JSONException e) {
            // Do nothing, but prevent crashing
        }
        return out;
    }

    /**
     * Writes the core fields only, with no source, screenshot or version fields; attrs and filter
     * are left out when null, unlike toJson.
     */
    public JSONObject toBasicJson() {
        JSONObject out = new JSONObject();
        try {
            out.put("id", eventId);
            out.put("name", name);
            out.put("eventType", eventType);
            out.put("platform", platform);
            if (attrs != null) {
                out.put("attrs", attrs.toJson());
            }
            if (filter != null) {
                out.put("filter", filter.toJson());
            }
            out.put("comment", comment);
        } catch (JSONException e) {
            // Do nothing, but prevent crashing
        }
        return out;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public void setFilterPlatform(String platform) {
        filter.platform = platform;
    }

    /**
     * Uses the basic form, whereas toString uses the full form from toJson.
     */
    public String toJsonString() {
        return toBasicJson().toString();
    }
}
