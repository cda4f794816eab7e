/*
 * One shared, stateless client that reads the whole body of a URL into memory.
 */
package com.sunmi.android.elephant.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class NetworkClient {

  private static final NetworkClient INSTANCE = new NetworkClient();

  public static NetworkClient getInstance() {
    return INSTANCE;
  }

  /**
   * GETs the url and returns the whole body; an error status throws.
   */
  public byte[] download(String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    // getInputStream throws IOException on an HTTP error status, and the exception reaches the
    // caller.
    try (InputStream inputStream = connection.getInputStream()) {
      return IOUtils.toByteArray(inputStream);
    } finally {
      // Runs after try-with-resources has closed the stream, even when reading fails.
      connection.disconnect();
    }
  }
}
