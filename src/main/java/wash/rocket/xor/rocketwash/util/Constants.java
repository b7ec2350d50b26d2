/*
 * Holds process-wide static settings: organization id, push app id, preselected brand, API token,
 * secret and IV. init sets them all at once, and static getters read them. The player id, token,
 * secret and IV also have setters that replace values later. Every getter returns null until its
 * value has been set. Aggregator mode is derived from whether the organization id is null.
 */
package wash.rocket.xor.rocketwash.util;

public class Constants {

    private static Integer ORGANIZATION_ID;
    private static String ONESIGNAL_APP_ID;
    /**
     * init does not set this field; it changes only through setOnesignalPlayerId, so it stays null
     * until that call.
     */
    private static String ONESIGNAL_PLAYER_ID;
    private static Integer PRE_SELECTED_BRAND_ID;
    private static String API_SECRET;
    private static String API_TOKEN;
    private static String IV_PARAM;

    public static void init(Integer organizationId,
                            String onesignalAppId,
                            Integer preSelectedBrandId,
                            String apiToken,
                            String apiSecret,
                            String ivParam
    ) {
        Constants.ORGANIZATION_ID = organizationId;
        Constants.ONESIGNAL_APP_ID = onesignalAppId;
        Constants.PRE_SELECTED_BRAND_ID = preSelectedBrandId;
        Constants.API_TOKEN = apiToken;
        Constants.API_SECRET = apiSecret;
        Constants.IV_PARAM = ivParam;
    }

    public static Integer getOrganizationId() {
        return ORGANIZATION_ID;
    }

    public static String getOnesignalAppId() {
        return ONESIGNAL_APP_ID;
    }

    public static String getOnesignalPlayerId() {
        return Constants.ONESIGNAL_PLAYER_ID;
    }

    public static void setOnesignalPlayerId(final String pushNotificationToken) {
        Constants.ONESIGNAL_PLAYER_ID = pushNotificationToken;
    }

    /**
     * A null organization id counts as aggregator mode, and so does the state before init runs;
     * any non-null id, including 0, does not.
     */
    public static boolean isAggregator() {
        return ORGANIZATION_ID == null;
    }

    public static boolean isNotAggregator() {
        return !isAggregator();
    }

    public static Integer getPreSelectedBrandId() {
        return Constants.PRE_SELECTED_BRAND_ID;
    }

    public static String getApiToken() {
        return API_TOKEN;
    }

    /**
     * Overwrites the token passed to init, so later getApiToken calls return this value instead.
     */
    public static void setApiToken(String apiToken) {
        API_TOKEN = apiToken;
    }

    public static String getApiSecret() {
        return API_SECRET;
    }

    public static void setApiSecret(String apiSecret) {
        API_SECRET = apiSecret;
    }

    public static String getApiIVParam() {
        return IV_PARAM;
    }

    public static void setIVParam(String IVParam) {
        IV_PARAM = IVParam;
    }

    @Deprecated
    public static final String SUCCESS = "success";

}
