/*
 * Gson-mapped module entry holding an assets path, a hash and an import path. The import path is
 * read from the snake-case key "import_path", while the other two use camel-case keys.
 */
package com.sunmi.android.elephant.model.client;

import com.google.gson.annotations.SerializedName;

public class Module {

  @SerializedName("assetsPath")
  private String assetsPath;

  @SerializedName("hash")
  private String hash;

  @SerializedName("import_path")
  private String importPath;

  public String getAssetsPath() {
    return assetsPath;
  }

  public void setAssetsPath(String assetsPath) {
    this.assetsPath = assetsPath;
  }

  public String getHash() {
    return hash;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  public String getImportPath() {
    return importPath;
  }

  public void setImportPath(String importPath) {
    this.importPath = importPath;
  }
}
