/*
 * Gson-mapped section with a manifest version, launcher router, list of Pages, base width and a
 * "ws" string, each exposed through plain accessors. Its first four JSON keys match those of
 * client Manifest. Inside this package the name shadows java.lang.Runtime.
 */
package com.sunmi.android.elephant.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Runtime {

  /**
   * When the JSON leaves out a key, the ints keep 0 and the list and strings keep null, so callers
   * must handle those defaults.
   */
  @SerializedName("manifestVersion")
  private int manifestVersion;
  @SerializedName("launcherRouter")
  private String launcherRouter;
  @SerializedName("pages")
  private List<Pages> pages;
  @SerializedName("baseWidth")
  private int baseWidth;

  @SerializedName("ws")
  private String ws;

  public String getWs() {
    return ws;
  }

  public void setWs(String ws) {
    this.ws = ws;
  }

  public int getManifestVersion() {
    return manifestVersion;
  }

  public void setManifestVersion(int manifestVersion) {
    this.manifestVersion = manifestVersion;
  }

  public String getLauncherRouter() {
    return launcherRouter;
  }

  public void setLauncherRouter(String launcherRouter) {
    this.launcherRouter = launcherRouter;
  }

  public List<Pages> getPages() {
    return pages;
  }

  public void setPages(List<Pages> pages) {
    this.pages = pages;
  }

  public int getBaseWidth() {
    return baseWidth;
  }

  public void setBaseWidth(int baseWidth) {
    this.baseWidth = baseWidth;
  }

}
