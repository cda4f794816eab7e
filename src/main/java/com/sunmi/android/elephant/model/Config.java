/*
 * Gson-mapped root that holds a Runtime object under "runtime" and a Build object under "build";
 * the accessors just read and replace those two references.
 */
package com.sunmi.android.elephant.model;

import com.google.gson.annotations.SerializedName;

public class Config {
  @SerializedName("runtime")
  private Runtime runtime;
  @SerializedName("build")
  private Build build;

  public Runtime getRuntime() {
    return runtime;
  }

  public void setRuntime(Runtime runtime) {
    this.runtime = runtime;
  }

  public Build getBuild() {
    return build;
  }

  public void setBuild(Build build) {
    this.build = build;
  }
}
