package com.sunmi.android.elephant.model;

import com.google.gson.annotations.SerializedName;

/**
 * A JS module as configured: its file is named by hash, filled from source.
 */
public class ConfigModule {
  @SerializedName("hash")
  private String hash;
  @SerializedName("source")
  private String source;
  @SerializedName("importPath")
  private String importPath;

  public String getHash() {
    return hash;
  }

  public String getSource() {
    return source;
  }

  public String getImportPath() {
    return importPath;
  }
}
