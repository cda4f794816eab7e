/*
 * Gson-mapped client manifest holding a version, launcher router, base width, a list of Page
 * entries and a dev WebSocket server string. Pages can be replaced wholesale with setPages or
 * appended one at a time with addPage, which creates the list on first use. The five-argument
 * addPage builds a Page from its parts and appends it through the one-argument form.
 */
package com.sunmi.android.elephant.model.client;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Manifest {

  @SerializedName("manifestVersion")
  int manifestVersion;

  @SerializedName("launcherRouter")
  String launcherRouter;

  @SerializedName("pages")
  List<Page> pages;

  @SerializedName("baseWidth")
  private int baseWidth;

  /**
   * Has no SerializedName, so Gson maps it by the field name itself.
   */
  private String devWebSocketServer;

  public String getDevWebSocketServer() {
    return devWebSocketServer;
  }

  public void setDevWebSocketServer(String devWebSocketServer) {
    this.devWebSocketServer = devWebSocketServer;
  }

  public int getBaseWidth() {
    return baseWidth;
  }

  public void setBaseWidth(int baseWidth) {
    this.baseWidth = baseWidth;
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

  public List<Page> getPages() {
    return pages;
  }

  public void setPages(List<Page> pages) {
    this.pages = pages;
  }

  /**
   * The lock guards only the lazy creation of the list, so two concurrent first calls do not each
   * install a separate list; after setPages(null) the next call starts a fresh list.
   */
  public void addPage(Page page) {
    if (pages == null) {
      synchronized (this) {
        if (pages == null) {
          pages = new ArrayList<>();
        }
      }
    }
    pages.add(page);
  }

  public void addPage(String assetsPath, String name, String router, int versionCode,
                      List<Module> module) {
    Page page = new Page();
    page.setVersion(versionCode);
    page.setName(name);
    page.setRouter(router);
    page.setAssetsPath(assetsPath);
    page.setModules(module);
    addPage(page);
  }
}
