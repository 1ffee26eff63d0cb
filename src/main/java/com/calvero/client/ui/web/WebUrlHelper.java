/*
 * Chooses the customer-service or FAQ page address and builds the JSON string handed to platform
 * pages as customParams.
 */
package com.calvero.client.ui.web;

import com.calvero.client.core.entity.ConfigInfo;
import com.calvero.common.okhttp.HttpClient;
import com.calvero.common.utils.JsonUtil;

import org.json.JSONObject;

/**
 * The platform's web pages.
 */
public class WebUrlHelper {

    /**
     * The customer service page for a logged-in player, the FAQ otherwise; the platform server's
     * own pages while no config is loaded.
     */
    public static String getCustomerServiceUrl(boolean isLogin, ConfigInfo configInfo) {
        if (configInfo == null) {
            // Relative paths that HttpClient.url joins onto the server address.
            return HttpClient.url(isLogin ? "cs/service" : "cs/faq");
        }
        return isLogin ? configInfo.getCustomerServiceUrl() : configInfo.getFaqUrl();
    }

    /** What a page is given: whether it needs the player's info, and the game's own params. */
    public static String buildCustomParams(String needUserInfo, String customParams) {
        // Both values go in as strings, and a null one is left out, so two nulls give "{}";
        // customParams stays a quoted string inside, so its own quotes are escaped rather than
        // nested.
        JSONObject jo = new JSONObject();
        JsonUtil.put(jo, "needUserInfo", needUserInfo);
        JsonUtil.put(jo, "customParams", customParams);
        return jo.toString();
    }
}
