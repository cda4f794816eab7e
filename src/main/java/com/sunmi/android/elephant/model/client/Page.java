/*
 * Gson model of one entry in manifest.json. It is filled through setters and serialized under the
 * keys below; only assetsPath and modules can be read back.
 */
package com.sunmi.android.elephant.model.client;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of manifest.json; assetsPath is relative to assets, as "res/index.jsc".
 */
public class Page {

  @SerializedName("name")
  private String name;

  @SerializedName("router")
  private String router;

  /**
   * Tests expect the configured page version to be copied here, for example 2 for the detail page.
   */
  @SerializedName("version")
  private int version;

  /**
   * Pages whose sources share a file name still get paths whose files hold their own content.
   */
  @SerializedName("assetsPath")
  private String assetsPath;

  @SerializedName("modules")
  private List<Module> modules;

  public void setName(String name) {
    this.name = name;
  }

  public void setRouter(String router) {
    this.router = router;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public String getAssetsPath() {
    return assetsPath;
  }

  public void setAssetsPath(String assetsPath) {
    this.assetsPath = assetsPath;
  }

  public List<Module> getModules() {
    return modules;
  }

  public void setModules(List<Module> modules) {
    this.modules = modules;
  }
}
