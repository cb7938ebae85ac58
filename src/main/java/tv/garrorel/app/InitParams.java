/*
 * What the JS side passes to MiriRiaModule.initMiriRiaSDK / launchMiriRiaSDK for the social SDK.
 */
package tv.garrorel.app;

import java.util.List;

/**
 * Immutable holder: all nine fields are final and set only in the constructor, and they are read
 * through getters with no setters.
 */
public class InitParams {
  private final String userID;
  private final String apiKey;
  private final String apiSecret;
  private final String userFirstName;
  private final String selectedRailContentId;
  /**
   * The list is stored as given, without a copy, so later changes the caller makes to it show
   * through getRailContentIds.
   */
  private final List<String> railContentIds;
  private final boolean onlyShortsSubFeed;
  private final String deeplinkContent;
  private final String miririaBaseUrl;

  /**
   * Nothing is checked here: any of the strings or the list may be null and is returned unchanged
   * by its getter.
   */
  public InitParams(String userID, String apiKey, String apiSecret, String userFirstName,
      String selectedRailContentId, List<String> railContentIds, boolean onlyShortsSubFeed,
      String deeplinkContent, String miririaBaseUrl) {
    this.userID = userID;
    this.apiKey = apiKey;
    this.apiSecret = apiSecret;
    this.userFirstName = userFirstName;
    this.selectedRailContentId = selectedRailContentId;
    this.railContentIds = railContentIds;
    this.onlyShortsSubFeed = onlyShortsSubFeed;
    this.deeplinkContent = deeplinkContent;
    this.miririaBaseUrl = miririaBaseUrl;
  }

  public String getUserID() { return userID; }

  public String getApiKey() { return apiKey; }

  public String getApiSecret() { return apiSecret; }

  public String getUserFirstName() { return userFirstName; }

  public String getSelectedRailContentId() { return selectedRailContentId; }

  public List<String> getRailContentIds() { return railContentIds; }

  /**
   * Returns the primitive as passed, so unlike the other fields it can never be null.
   */
  public boolean getOnlyShortsSubFeed() { return onlyShortsSubFeed; }

  public String getDeeplinkContent() { return deeplinkContent; }

  public String getMiririaBaseUrl() { return miririaBaseUrl; }
}
