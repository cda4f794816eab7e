/*
 * Builds test fixtures. The JSON fragments below make up the runtime and build sections of
 * app.json, and create writes a full app folder with both page sources. failure digs the plugin's
 * message out of a wrapped build error.
 */
package com.sunmi.android.elephant;

import com.sunmi.android.elephant.exception.MonkeyBuildException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * Writes an app folder for GradleRun: app.json, with ' standing for ", and local.properties
 * pointing at the stand-in SDK.
 */
public class TestApp {

	/**
	 * detail's source uses $project while index uses ./, so both forms of path are exercised.
	 */
	static final String PAGES = "'pages':[{'name':'index','router':'/index','source':'./pages/index.js','version':1},"
			+ "{'name':'detail','router':'/detail','source':'$project/pages/detail.js','version':2}]";

	/**
	 * Holds every runtime field that ElephantJsManagerTest reads back from manifest.json.
	 */
	static final String RUNTIME = "{'manifestVersion':3,'launcherRouter':'/index','baseWidth':750,'ws':'ws://localhost:8081'," + PAGES + "}";

	static final String KEYSTORE = "'keystore':{'storeFilepath':'./demo.keystore','keyAlias':'demo','keyPassword':'key-pass','storePassword':'store-pass'}";

	/**
	 * Has no configs, so buildCache and outApk stay unset unless a test splices them in with
	 * replace.
	 */
	static final String BUILD = "{'buildId':'20261217181500ab','versionName':'1.0.0','appName':{'default':'demo'}," + KEYSTORE + "}";

	static File create(File dir, String runtime, String build, String localProperties) throws IOException {
		// Each ' becomes " after joining, so the fragments cannot hold a literal '.
		write(dir, "app.json", ("{'runtime':" + runtime + ",'build':" + build + "}").replace('\'', '"'));
		// localProperties is appended after sdk.dir, so callers pass an empty string or extra
		// lines that end in a newline, such as dev=true.
		write(dir, "local.properties", "sdk.dir=" + new File("stubs/android-sdk").getAbsolutePath() + "\n" + localProperties);
		write(dir, "pages/index.js", "index page");
		write(dir, "pages/detail.js", "detail page");
		return dir;
	}

	/**
	 * Runs the build step and returns the message of the MonkeyBuildException it fails with.
	 */
	static String failure(Runnable step) {
		try {
			step.run();
		} catch (RuntimeException e) {
			Throwable cause = e;
			// Gradle wraps failures that happen during evaluation or in listeners, so the loop
			// walks getCause up to the plugin's own exception.
			while (!(cause instanceof MonkeyBuildException)) {
				cause = cause.getCause();
			}
			return cause.getMessage();
		}
		// Reached only when the step returns normally.
		throw new AssertionError("the build did not fail");
	}

	static File write(File dir, String name, String text) throws IOException {
		File file = new File(dir, name);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}
}
