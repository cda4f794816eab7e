/*
 * Gson model of build.keystore: the path of the store file, plus the alias and both passwords used
 * to sign the release and debug builds.
 */
package com.sunmi.android.elephant.model;

import com.google.gson.annotations.SerializedName;

public class Keystore {
  /**
   * May be relative; tests expect it to resolve against the folder of app.json.
   */
  @SerializedName("storeFilepath")
  private String storeFilepath;
  @SerializedName("keyAlias")
  private String keyAlias;
  @SerializedName("keyPassword")
  private String keyPassword;
  @SerializedName("storePassword")
  private String storePassword;

  public String getStoreFilepath() {
    return storeFilepath;
  }

  public String getKeyAlias() {
    return keyAlias;
  }

  public String getKeyPassword() {
    return keyPassword;
  }

  public String getStorePassword() {
    return storePassword;
  }
}
