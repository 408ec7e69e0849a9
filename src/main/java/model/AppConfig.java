/*
 * Holds the server's numeric app settings; fromJson copies each named integer from the given
 * object into a new instance.
 */
package model;

import org.json.JSONObject;

// The server's "appSettings" object
public class AppConfig {
    public int minCoinAmount, referralReward, tokenPriceCount, tokenPriceAmount, referralTokenCount, referralTokenAmount,
            buyerTokenCount, totalTokenCount;

    /**
     * optInt gives 0 for a missing key or a value that cannot be coerced to a number, so an absent
     * setting reads as 0 rather than failing.
     */
    public static AppConfig fromJson(JSONObject json) {
        AppConfig config = new AppConfig();
        config.minCoinAmount = json.optInt("minCoinAmount");
        config.referralReward = json.optInt("referralReward");
        config.tokenPriceCount = json.optInt("tokenPriceCount");
        config.tokenPriceAmount = json.optInt("tokenPriceAmount");
        config.referralTokenCount = json.optInt("referralTokenCount");
        config.referralTokenAmount = json.optInt("referralTokenAmount");
        config.buyerTokenCount = json.optInt("buyerTokenCount");
        config.totalTokenCount = json.optInt("totalTokenCount");
        return config;
    }
}
