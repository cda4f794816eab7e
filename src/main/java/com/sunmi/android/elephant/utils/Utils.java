/*
 * Static helpers for a Gradle plugin: a shared 16-thread pool, logging through the project's
 * Gradle logger with a "Monkey:" prefix, URL and path checks, and dev and pre-build flags. init
 * must run first, because logging, isDev and getPath's "$project" branch read the stored project
 * and logger. getPath resolves "./" and "../" against the directory of ConfigManager.getPath(),
 * and isFilePath resolves through it before checking that the file exists.
 */
package com.sunmi.android.elephant.utils;

import com.sunmi.android.elephant.ConfigManager;
import com.sunmi.android.elephant.exception.MonkeyBuildException;
import com.sunmi.android.elephant.exception.MyUncaughtExceptionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.gradle.api.Project;
import org.gradle.api.logging.LogLevel;
import org.gradle.api.logging.Logger;
import org.jetbrains.annotations.NotNull;

public class Utils {

  public static ExecutorService getExecutorService() {
    return executorService;
  }

  /**
   * Fixed pool of 16 threads, so extra tasks queue. Each thread is named "Monkey-" plus its id and
   * uses the shared uncaught-exception handler.
   */
  static ExecutorService executorService= Executors.newFixedThreadPool(16, new ThreadFactory() {
    @Override
    public Thread newThread(@NotNull final Runnable r) {
      Thread thread = new Thread(r);
      thread.setUncaughtExceptionHandler(MyUncaughtExceptionHandler.getInstance());
      thread.setName("Monkey-" + thread.getId());
      return thread;
    }
  });

  private static Logger logger;

  private static Project project;

  public static void init(Project p) {
    project = p;
    logger = p.getLogger();
    logE("0.0.1.16");
  }

  /**
   * http(s) URLs are never file paths. Strings containing "$project" or starting with "./" or
   * "../" are resolved through getPath, and others are checked against the working directory. A
   * null path throws NullPointerException at the contains call.
   */
  public static boolean isFilePath(String path) {
    if (Utils.isHttpUrl(path)) {
      return false;
    }
    if (path.contains("$project")||path.startsWith("../")||path.startsWith("./")){
      path=getPath(path);
    }
    File file = new File(path);
    return file.exists();
  }

  public static boolean isHttpUrl(String url) {
    if (isNullStr(url)) {
      return false;
    }

    if (!url.startsWith("http://") && !url.startsWith("https://")) {
      return false;
    }

    return true;
  }

  public static boolean isNullStr(String str) {
    if (str == null || str.equals("")) {
      return true;
    }
    return false;
  }

  private static boolean isPreBuild;

  static {
    // The later declaration of isDev has no initializer, so it does not overwrite the value set
    // here.
    isDev="true".equals(System.getenv("IS_TINY_RUNTIME"));
    isPreBuild = "true".equals(System.getenv("ELEPHANT_PRE_BUILD"));
  }

  public static boolean isPreBuild() {
    return isPreBuild;
  }

  private static boolean isDev;

  /**
   * The environment flag wins first; otherwise "dev=true" in local.properties under the root
   * project's directory sets the cached flag. A false result is not cached, so the file is read
   * again on each call, and any IO failure counts as false.
   */
  public static boolean isDev(){
    if (isDev){
      return true;
    }
    File file = new File(project.getRootProject().getRootDir(), "local.properties");
    if (!file.exists()){
      return false;
    }
    try (FileInputStream inputStream = new FileInputStream(file)) {
      Properties properties = new Properties();
      properties.load(inputStream);
      Utils.logE("is properties dev "+properties.get("dev"));
      boolean dev = "true".equals(properties.get("dev"));
      if (dev){
        isDev=true;
      }
      return dev;
    } catch (FileNotFoundException e) {
      return false;
    } catch (IOException e) {
      return false;
    }

  }

  /**
   * Gradle shows ERROR output by default, while v and d need --info or --debug.
   */
  public static void logE(String msg) {
    logger.log(LogLevel.ERROR, "Monkey:" + msg);
  }

  public static void v(String msg) {
    logger.log(LogLevel.INFO, "Monkey:" + msg);
  }

  public static void d(String msg) {
    logger.log(LogLevel.DEBUG, "Monkey:" + msg);
  }

  /**
   * System.exit ends the whole JVM, including the running build.
   */
  public static void print(Throwable throwable) {
    System.err.println(getStackTraceString(throwable));
    System.exit(-1);
  }

  public static String getStackTraceString(Throwable tr) {
    if (tr == null) {
      return "";
    }

    // No trace when an UnknownHostException is anywhere in the cause chain.
    Throwable t = tr;
    while (t != null) {
      if (t instanceof UnknownHostException) {
        return "";
      }
      t = t.getCause();
    }

    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    tr.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }

  /**
   * Checks run in order: "$project" is replaced by the stored project's own directory, "../"
   * climbs from the config file's directory, "./" joins onto it, "/" is kept as given, and
   * anything else joins onto it. A null source throws MonkeyBuildException.
   */
  public static String getPath(String source){
    if (source==null){
      throw new MonkeyBuildException("source is empty");
    }
    if (source.contains("$project")){
      return source.replace("$project", project.getRootDir().getPath());
    }
    if (source.startsWith("../")){
      String path = ConfigManager.getPath();
      File file = new File(path).getParentFile();
      int index=0;
      int dot=0;
      // count every "../" segment and remember where the rest of the path starts
      for (int i = 0; i < source.length(); i++) {
        if ('.'==source.charAt(i)){
          if (i+1<source.length()){
            if ('.'==source.charAt(i+1)){
              if (i+2<source.length()){
                if ('/'==source.charAt(i+2)){
                  dot++;
                  i=i+2;
                  index=i+1;
                }
              }
            }
          }
        }
      }
      while (dot>0){
        --dot;
        file=file.getParentFile();
      }
      return new File(file, source.substring(index)).getPath();
    }
    if (source.startsWith("./")){
      String path = ConfigManager.getPath();
      File file = new File(path).getParentFile();
      return new File(file, source.substring(2)).getPath();
    }
    if (source.startsWith("/")){
      return source;
    }
    // Example: "res/icon.png" with config "/a/b/config.json" resolves to "/a/b/res/icon.png".
    String path = ConfigManager.getPath();
    File file = new File(path).getParentFile();
    return new File(file, source).getPath();
  }

}
