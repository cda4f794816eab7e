/*
 * Gson-mapped holder for the "icon" and "resolution" JSON strings; the getters and setters only
 * read and write the two fields, with no checks.
 */
package com.sunmi.android.elephant.model;

import com.google.gson.annotations.SerializedName;

public class LauncherIcon {
  @SerializedName("icon")
  private String icon;
  @SerializedName("resolution")
  private String resolution;

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getResolution() {
    return resolution;
  }

  public void setResolution(String resolution) {
    this.resolution = resolution;
  }
}
