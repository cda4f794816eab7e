package com.sunmi.android.elephant.exception;

import org.gradle.api.GradleException;

/**
 * Fails the build with the plugin's message.
 */
public class MonkeyBuildException extends GradleException {

  public MonkeyBuildException(String message) {
    super(message);
  }

  public MonkeyBuildException(Throwable cause) {
    super(cause.toString(), cause);
  }
}
