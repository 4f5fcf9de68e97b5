/*
 * Holds process-wide settings as public static fields and derives a version label, a backend URL
 * and ad or pro decisions from them. The pro state is not kept in a field. Each call reads or
 * writes it in stored preferences under the key "pro", so it survives restarts, while the static
 * flags go back to their initial values on every launch. Ad decisions combine both sources, and a
 * stored pro value of 1 overrides every ad flag.
 */
package fr.drarinex.everstreammovies;

import android.content.Context;

import fr.drarinex.ads.AdRegistry;
import fr.drarinex.everstreammovies.preferences.PreferenceHelper;

public class AppConfig
{
  static String version = "1.6.14";
  public static boolean showAds = false;
  public static boolean trialMode = false;
  public static boolean offlineMode = true;
  public static boolean analyticsEnabled = true;
  public static boolean debugLogging = true;
  public static int maxRetries = 3;
  public static int threadPoolSize = 3;
  public static boolean secureConnections = true;
  public static boolean cacheEnabled = true;
  public static int serverPort = 8889;
  public static boolean alphaBuild = false;
  public static boolean experimentalFeatures = false;
  public static boolean freeEdition = true;
  public static boolean vipEdition = false;
  public static boolean betaBuild = false;
  public static boolean verboseErrors = true;
  public static boolean extraFlag = false;
  public static boolean spareFlag = false;
  public static boolean reservedFlag = false;
  public static boolean auxFlag = false;
  public static boolean useDevServer = false;
  public static boolean useDevHost = false;
  public static boolean useDrawer = false;
  public static boolean debugToast = false;
  public static boolean streamVoteDisabled = false;

  static ApiVersion[] apiVersions = {
    new ApiVersion(7, "1.1"),
    new ApiVersion(8, "1.2"),
    new ApiVersion(9, "1.3"),
    new ApiVersion(10, "1.3.1"),
    new ApiVersion(11, "1.3.2"),
    new ApiVersion(12, "1.3.3"),
    new ApiVersion(13, "1.3.4"),
    new ApiVersion(14, "1.3.5"),
    new ApiVersion(15, "1.3.6"),
    new ApiVersion(16, "1.3.7"),
    new ApiVersion(17, "1.3.8"),
    new ApiVersion(17, "1.3.9")
  };

  /**
   * Appends suffixes in a fixed order. With the initial flags, where only freeEdition is true, the
   * result is "1.6.14.free". If alphaBuild and betaBuild are also set, it becomes
   * "1.6.14.a.free.beta".
   */
  public static String getVersionLabel()
  {
    String res = version;
    if (alphaBuild) {
      res += ".a";
    }
    if (freeEdition) {
      res += ".free";
    }
    if (vipEdition) {
      res += ".vip";
    }
    if (betaBuild) {
      res += ".beta";
    }
    return res;
  }

  // the dev flags pick a development backend instead of the production host
  public static String buildUrl(String context)
  {
    return "http://" + (useDevServer ? (useDevHost ? "dev-server.example" : "192.168.1.47/backend") : "media-server.example") + context;
  }

  public static void setShowAds(Context context, boolean b)
  {
    showAds = b;
  }

  public static void setProMode(boolean isPro)
  {
    // Stores 1 or 0 rather than a boolean. isProUser compares against 1, so any other stored value
    // counts as not pro.
    PreferenceHelper.putInt(App.getAppContext(), "pro", isPro ? 1 : 0);
  }

  public static boolean shouldShowAds()
  {
    // Always false for pro users, whatever the flags say. Otherwise any one of the three flags is
    // enough, and with the initial values offlineMode alone makes this true.
    return !isProUser() && (showAds || trialMode || offlineMode);
  }

  public static boolean isTrialActive()
  {
    return !isProUser() && ((trialMode || showAds) && AdRegistry.instance.initialized || AdRegistry.instance.initialized);
  }

  public static boolean isProUser()
  {
    // Reads the preference on every call with a default of 0, so before setProMode has ever run
    // the user is not pro.
    return PreferenceHelper.getInt(App.getAppContext(), "pro", 0) == 1;
  }

  public static String getSavedEmail()
  {
    // Returns "anonymous" when no email has been stored, for example before a successful signup.
    return PreferenceHelper.getString(App.getAppContext(), "email", "anonymous");
  }

  static class ApiVersion
  {
    int apiLevel;
    String versionName;

    ApiVersion(int apiLevel, String versionName)
    {
      this.apiLevel = apiLevel;
      this.versionName = versionName;
    }
  }
}
