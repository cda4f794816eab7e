/*
 * Gson-mapped holder for the "resolution" and "src" JSON strings; the getters and setters only
 * read and write the two fields, with no checks.
 */
package com.sunmi.android.elephant.model;

import com.google.gson.annotations.SerializedName;

public class Background {
  @SerializedName("resolution")
  private String resolution;
  @SerializedName("src")
  private String src;

  public String getResolution() {
    return resolution;
  }

  public void setResolution(String resolution) {
    this.resolution = resolution;
  }

  public String getSrc() {
    return src;
  }

  public void setSrc(String src) {
    this.src = src;
  }
}
