/*
 * Gson-mapped pair of strings read from "buildCache" and "outApk". It carries R8's Keep annotation
 * so shrinking keeps it, and its accessors simply read and write the two package-private fields.
 */
package com.sunmi.android.elephant.model;

import com.android.tools.r8.Keep;
import com.google.gson.annotations.SerializedName;

@Keep
public class Configs {

  @SerializedName("buildCache")
  String buildCache;

  @SerializedName("outApk")
  String outApk;

  public String getBuildCache() {
    return buildCache;
  }

  public void setBuildCache(String buildCache) {
    this.buildCache = buildCache;
  }

  public String getOutApk() {
    return outApk;
  }

  public void setOutApk(String outApk) {
    this.outApk = outApk;
  }
}
