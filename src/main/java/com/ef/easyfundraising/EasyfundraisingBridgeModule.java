package com.ef.easyfundraising;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.ef.easyfundraising.donationReminder.DRUtils;
import com.ef.easyfundraising.donationReminder.DrStore;
import com.ef.easyfundraising.donationReminder.auth.UserIdManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.google.gson.Gson;
import com.iterable.iterableapi.IterableApi;

/**
 * React Native module exposed to JS as "EasyfundraisingBridge". Every result goes back through a
 * JS callback, and a React Native callback may be invoked at most once.
 */
public class EasyfundraisingBridgeModule extends ReactContextBaseJavaModule implements PermissionListener {
  ReactApplicationContext context;
  static final String TAG = "EFR";
  static final String launchAction = "launch_action";
  static final String launchUrl = "launch_url";
  static final String messageId = "message_id";
  static final String deliveryId = "delivery_id";
  static final String iterableData = "iterable_data";
  static final String pushToken = "neolane_token";
  /**
   * Must match the file name that PushNotificationHandler.onNewToken resolves from resources, or
   * the tokens saved by the two paths end up in different files.
   */
  static final String preferences = "com.ef.easyfundraising.preferences_file_key";
  Callback pushPermissionCallback;
  private final int POST_NOTIFICATIONS_CODE = 101;

  public EasyfundraisingBridgeModule(ReactApplicationContext reactContext) {
    super(reactContext);
    context = reactContext;
  }

  @Override
  public String getName() {
    return "EasyfundraisingBridge";
  }

  @ReactMethod
  public void logMessage(String message, Callback jsCallback) {
    jsCallback.invoke();
  }

  @ReactMethod
  public void openAccessibilitySettings(Callback jsCallback) {
    Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ContextCompat.startActivity(context, intent, null);
    jsCallback.invoke();
  }

  @ReactMethod
  public void openDisplaySettings(Callback jsCallback) {
    Intent intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ContextCompat.startActivity(context, intent, null);
    jsCallback.invoke();
  }

  @ReactMethod
  public void registerUserIdForNeolane(String userId, String deviceToken, Callback jsSuccessCallback, Callback jsErrorCallback) {
    try {
      // The token is written with commit() before Iterable is told to refresh, so the refresh runs
      // after the write has finished.
      PushNotificationHandler.saveDeviceTokenToSharedPreferences(deviceToken, context, preferences, pushToken);
      PushNotificationHandler.registerDeviceToken();
      jsSuccessCallback.invoke("OK", deviceToken);
    } catch (IllegalViewOperationException e) {
      jsErrorCallback.invoke("IllegalViewOperationException " + e.getMessage());
    } catch (Exception e) {
      jsErrorCallback.invoke("Exception " + e.getMessage());
    }
  }

  @ReactMethod
  public void getPushNotificationPayload(Callback jsCallback) {
    String launchUrlPayload = "";
    String launchActionPayload = "";
    try {
      // Payload keys are read first and then cleared before any Iterable tracking, so a second
      // call returns empty strings rather than the same launch again.
      SharedPreferences defaultPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
      launchActionPayload = defaultPreferences.getString(launchAction, "");
      launchUrlPayload = defaultPreferences.getString(launchUrl, "");
      String data = defaultPreferences.getString(iterableData, "");
      //set shared preferences to be 'Empty' straight away to avoid double invocation
      SharedPreferences.Editor editor = defaultPreferences.edit();
      // Writing null through the editor removes the key, so the next getString falls back to "".
      editor.putString(launchAction, null);
      editor.putString(launchUrl, null);
      editor.putString(messageId, null);
      editor.putString(deliveryId, null);
      editor.putString(iterableData, null);
      editor.commit();
      //inform Iterable the push via a tap has been opened
      try {
        if (!data.equals("")) {
          try {
            Gson gson = new Gson();
            // The open is tracked only when campaign, template and message ids are all present.
            // Malformed JSON is logged and does not stop the callback below.
            IterableData parsed = gson.fromJson(data, IterableData.class);
            if (parsed != null &&
                parsed.getCampaignId() != null &&
                parsed.getTemplateId() != null &&
                parsed.getMessageId() != null) {
              IterableApi.getInstance().trackPushOpen(
                  parsed.getCampaignId().intValue(),
                  parsed.getTemplateId().intValue(),
                  parsed.getMessageId());
            }
          } catch(Exception e) {
            Log.e(TAG, "Error parsing iterable data " + e.getMessage());
          }
        }
      } catch (Exception e) {
        Log.e(TAG, "Exception " + e.getMessage());
      }
    } catch (Exception e) {
      launchActionPayload = "";
      launchUrlPayload = "";
      Log.e(TAG, "Exception " + e.getMessage());
    }
    // Always invoked exactly once. After a failure both values are "".
    jsCallback.invoke(launchActionPayload, launchUrlPayload);
  }

  @ReactMethod
  public void setInstallId(String installId, Callback jsCallback) {
    boolean status = false;
    Activity activity = getCurrentActivity();

    // With an activity present and a null installId, jsCallback is never invoked.
    if(activity != null){
      if(installId != null){
        try{
          DrStore.Companion.storeInstallIdFromBridge(installId, activity.getApplication());
          jsCallback.invoke(true);
        }catch(Exception e){
          jsCallback.invoke(status, e.getMessage());
        }
      }
    }else {
      jsCallback.invoke(status, "There is no current activity");
    }
  }

  @ReactMethod
  public void setUserId(Double userId, Callback jsSuccessCallback, Callback jsErrorCallback) {
    boolean status = false;
    Activity activity = getCurrentActivity();

    if(activity != null){
      try{
        // A null userId still reports success; nothing is stored in that case.
        if(userId != null) {
          // The JS number arrives as a Double and is truncated to long, so for example 12345.9 is
          // stored as 12345.
          UserIdManager.Companion.storeUserIdFromBridge(userId.longValue(), activity.getApplication());
        }
        jsSuccessCallback.invoke(true);
      }catch(Exception e){
        jsErrorCallback.invoke(status, e.getMessage());
      }
    }else {
      jsErrorCallback.invoke(status, "There is no current activity");
    }
  }

  @ReactMethod
  public void requestPlaystoreReferralDetails(Callback jsCallback) {
    InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
    // startConnection is asynchronous, so the callback runs later from one of the listener
    // methods.
    referrerClient.startConnection(new InstallReferrerStateListener() {
        @Override
        public void onInstallReferrerSetupFinished(int responseCode) {
            Boolean status = false;
            String errorMessage;
            String installReferrer = "";
            String timeSinceClick = "";
            String installTime = "";
            String cmpName = "";
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    //Connection established
                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        installReferrer = response.getInstallReferrer();
                        timeSinceClick = Long.toString(response.getReferrerClickTimestampSeconds());
                        installTime = Long.toString(response.getInstallBeginTimestampSeconds());
                        // The cmpName slot carries the instant-app flag as "true" or "false", not
                        // a campaign name.
                        cmpName = Boolean.toString(response.getGooglePlayInstantParam());

                        status = true;
                        errorMessage = "OK";

                    } catch (Exception e) {
                        installReferrer = e.getMessage();
                        errorMessage = "EXCEPTION";

                    }
                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    errorMessage = "FEATURE NOT SUPPORTED";
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    errorMessage = "SERVICE UNAVAILABLE";
                    break;
                default:
                    errorMessage = "unknown";
                    break;
            }
            // The connection is closed before replying, so a later disconnect event should not
            // fire a second invoke for this client.
            referrerClient.endConnection();
            jsCallback.invoke(status, errorMessage, installReferrer, timeSinceClick, installTime, cmpName);
        }

        @Override
        public void onInstallReferrerServiceDisconnected() {
            // The placeholder values keep the same six-argument shape as the success path.
            jsCallback.invoke(false, "SERVICE DISCONNECTED", "url", "clickTime", "installTime", "false");
        }
    });
  }

  @ReactMethod
  public void shouldShowPermissionRationale(Callback jsCallback) {
    // Without a current activity the callback is never invoked.
    if(getCurrentActivity() != null){
      if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
        jsCallback.invoke(ActivityCompat.shouldShowRequestPermissionRationale(this.getCurrentActivity(), Manifest.permission.POST_NOTIFICATIONS));
      else
        jsCallback.invoke(false);
    }
  }

  @ReactMethod
  public void isDREnabled(Callback jsCallback) {
    boolean status = DRUtils.INSTANCE.isAccessibilityServiceEnabled(this.context);

    jsCallback.invoke(status);
  }

  @ReactMethod
  public void askForNotificationPermission(Callback jsCallback) {
    // The callback is kept for onRequestPermissionsResult. A newer request overwrites an older
    // pending one.
    pushPermissionCallback = jsCallback;
    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older versions can
    // only check whether notifications are enabled.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
      if(getCurrentActivity() != null){
        // The cast assumes the host activity implements PermissionAwareActivity.
        PermissionAwareActivity activity = (PermissionAwareActivity) this.getCurrentActivity();
        activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, POST_NOTIFICATIONS_CODE, this);
      }
    } else if(NotificationManagerCompat.from(context).areNotificationsEnabled()) {
      //if push notification is turned on (ON->OFF) or (ON->ON)
      jsCallback.invoke("YES");
    } else {
      //if push notification is turned off (OFF->OFF), open the app's notification settings

      Intent intent = new Intent();
      intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      // The Intent is started from the application context, not an activity, and that requires
      // NEW_TASK.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The "app_package" and "app_uid" extras are set alongside the standard EXTRA_APP_PACKAGE
      // key, and the settings screen reads whichever of these it expects.
      intent.putExtra("app_package", context.getPackageName());
      intent.putExtra("app_uid", context.getApplicationInfo().uid);
      intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
      ContextCompat.startActivity(context, intent,null);
    }
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only our request code is handled. Other codes are ignored but still reported as handled.
    if(requestCode == POST_NOTIFICATIONS_CODE) {
      // An empty grantResults array, for example when the request is cancelled, is treated as a
      // denial.
      if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        //VR Dialog Pops up, Accept case (OFF->ON)
        pushPermissionCallback.invoke("YES");
      } else {
        //VR Dialog Pops up, Reject case (OFF->OFF)
        pushPermissionCallback.invoke("NO");
      }
    }
    // Returning true tells the PermissionAwareActivity this listener is finished and can be
    // removed.
    return true;
  }
}
