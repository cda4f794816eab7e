package com.sunmi.android.elephant.exception;

import com.sunmi.android.elephant.utils.Utils;

/**
 * Handler of the shared pool's threads: an uncaught error is printed and ends the JVM.
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

  private static final MyUncaughtExceptionHandler INSTANCE = new MyUncaughtExceptionHandler();

  public static MyUncaughtExceptionHandler getInstance() {
    return INSTANCE;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    Utils.print(throwable);
  }
}
