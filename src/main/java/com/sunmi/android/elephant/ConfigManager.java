package com.sunmi.android.elephant;

import com.google.gson.Gson;
import com.sunmi.android.elephant.exception.MonkeyBuildException;
import com.sunmi.android.elephant.model.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.gradle.api.Project;

/**
 * Holds the app's config, read from app.json in the root project's folder. Every apply calls
 * init again, so each project gets its own app.json.
 */
public class ConfigManager {

	private static ConfigManager instance;

	private static String path;

	private final Config config;

	private ConfigManager(Config config) {
		this.config = config;
	}

	public static void init(Project project) {
		path = new File(project.getRootDir(), "app.json").getPath();
		try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			instance = new ConfigManager(new Gson().fromJson(reader, Config.class));
		} catch (Exception e) {
			throw new MonkeyBuildException("read config fail: " + path + " " + e);
		}
	}

	public static ConfigManager getInstance() {
		return instance;
	}

	/**
	 * The path of app.json; relative paths in the config resolve against its folder.
	 */
	public static String getPath() {
		return path;
	}

	public Config getConfig() {
		return config;
	}
}
