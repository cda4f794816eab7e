/*
 * Gson model of one page as app.json lists it; the injected manifest carries the same name, router
 * and version.
 */
package com.sunmi.android.elephant.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of runtime.pages: the page's source is copied into assets/res.
 */
public class Pages {
  @SerializedName("name")
  private String name;
  @SerializedName("router")
  private String router;
  @SerializedName("source")
  private String source;
  /**
   * A missing version reads as 0, because the field is a primitive int.
   */
  @SerializedName("version")
  private int version;

  public String getName() {
    return name;
  }

  public String getRouter() {
    return router;
  }

  public String getSource() {
    return source;
  }

  public int getVersion() {
    return version;
  }
}
