package com.ef.easyfundraising;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ef.easyfundraising";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "easyfundraisingDonationReminderLive";
  public static final int VERSION_CODE = 1549;
  public static final String VERSION_NAME = "5.5.36";
  public static final String API_BASE = "https://api-v3.charity-app.example/";
  public static final String DICE_HOST = "https://dice.charity-app.example/";
  public static final String IMAGE_BASE = "https://images.charity-app.example";
  public static final String RETAILERS_BASE = "https://api-data.charity-app.example/";
  public static final String RETAILER_ACTIVATION_BASE = "https://retailer-activation.charity-app.example/";
  public static final String WEBSITE_BASE = "https://www.charity-app.example/";
  public static final String FLAVOR_app = "easyfundraisingDonationReminder";
  public static final String FLAVOR_env = "live";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
