/*
 * Gson model of the build section of app.json. The plugin reads the version name, the app name,
 * the keystore and the optional configs from it. A field stays null when its key is absent.
 */
package com.sunmi.android.elephant.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Build {
  /**
   * Tests expect the last eight characters of this value in the name of the product APK.
   */
  @SerializedName("buildId")
  private String buildId;
  @SerializedName("versionName")
  private String versionName;
  /**
   * Names by locale; the product takes "default".
   */
  @SerializedName("appName")
  private Map<String, String> appName;
  @SerializedName("keystore")
  private Keystore keystore;
  @SerializedName("configs")
  private Configs configs;

  public String getBuildId() {
    return buildId;
  }

  public String getVersionName() {
    return versionName;
  }

  public Map<String, String> getAppName() {
    return appName;
  }

  public Keystore getKeystore() {
    return keystore;
  }

  public Configs getConfigs() {
    return configs;
  }
}
