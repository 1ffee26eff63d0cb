/*
 * Builds itself once from the server's JSON using optString, so a missing key becomes "" rather
 * than null. This lets FeatureService call getScoreTaskIds().split without a null check. It is
 * Serializable because ConfigService stores it through StorageUtil.saveObject.
 */
package com.calvero.client.core.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The platform config of the game: its currency, the customer service pages, its fan page and
 * the score tasks (ids joined by ",").
 */
public class ConfigInfo implements Serializable {
    private final String currencyName;
    private final String customerServiceUrl;
    private final String faqUrl;
    private final String fbFanPageUrl;
    /**
     * For example, "3,7" makes tasks 3 and 7 eligible to show.
     */
    private final String scoreTaskIds;

    public ConfigInfo(JSONObject data) {
        currencyName = data.optString("currencyName");
        customerServiceUrl = data.optString("customerServiceUrl");
        faqUrl = data.optString("faqUrl");
        fbFanPageUrl = data.optString("fbFanPageUrl");
        scoreTaskIds = data.optString("scoreTaskIds");
    }

    public String getCurrencyName() { return currencyName; }
    public String getCustomerServiceUrl() { return customerServiceUrl; }
    public String getFaqUrl() { return faqUrl; }
    public String getFbFanPageUrl() { return fbFanPageUrl; }
    public String getScoreTaskIds() { return scoreTaskIds; }
}
