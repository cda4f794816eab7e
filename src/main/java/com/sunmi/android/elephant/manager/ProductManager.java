/*
 * Handles the APK products of an Android app build. When an assemble task is scheduled,
 * transaction calls collectTheProduct, which adds a ProGuard rule file to the release and debug
 * build types. It also registers a build listener that, after a successful build, copies the
 * release and debug APKs to the root project directory, or to a configured outApk path. signing
 * either clears the signing configs of both build types or fills them from the keystore config,
 * depending on pre-build mode. injectionBuildId adds a BUILD_ID BuildConfig field to every build
 * type. Settings come from the ConfigManager singleton.
 */
package com.sunmi.android.elephant.manager;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.BaseVariantOutput;
import com.android.build.gradle.internal.dsl.BuildType;
import com.android.build.gradle.internal.dsl.SigningConfig;
import com.sunmi.android.elephant.ConfigManager;
import com.sunmi.android.elephant.exception.MonkeyBuildException;
import com.sunmi.android.elephant.model.Build;
import com.sunmi.android.elephant.model.Config;
import com.sunmi.android.elephant.model.Configs;
import com.sunmi.android.elephant.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.gradle.BuildListener;
import org.gradle.BuildResult;
import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.execution.TaskExecutionGraph;
import org.gradle.api.execution.TaskExecutionGraphListener;
import org.gradle.api.initialization.Settings;
import org.gradle.api.invocation.Gradle;
import org.jetbrains.annotations.Nullable;

public class ProductManager {

	/**
	 * The ProGuard rules are added at once, while the APKs are copied only in buildFinished and
	 * only when the build had no failure; name is only logged.
	 */
	public static void collectTheProduct(Project project, AppExtension appExtension, String name) {
		proguardFiles(project, appExtension);

		Gradle gradle = project.getGradle();
		gradle.addBuildListener(new BuildListener() {
			@Override
			public void buildStarted(Gradle gradle) {

			}

			@Override
			public void settingsEvaluated(Settings settings) {

			}

			@Override
			public void projectsLoaded(Gradle gradle) {

			}

			@Override
			public void projectsEvaluated(Gradle gradle) {

			}

			@Override
			public void buildFinished(BuildResult result) {
				Throwable failure = result.getFailure();
				if (failure == null) {
					NamedDomainObjectContainer<BaseVariantOutput> buildOutputs = appExtension.getBuildOutputs();
					Utils.logE(name);
					// getByName throws if the container has no output with that name.
					BaseVariantOutput release = buildOutputs.getByName("release");
					out(release, project);
					BaseVariantOutput debug = buildOutputs.getByName("debug");
					out(debug, project);
				} else {
					Utils.logE("buildFinished:" + Utils.getStackTraceString(failure));
				}
			}
		});
	}

	private static void proguardFiles(Project project, AppExtension appExtension) {
		NamedDomainObjectContainer<BuildType> buildTypes = appExtension.getBuildTypes();
		BuildType release = buildTypes.getByName("release");
		setProguardFiles(project, release);
		BuildType debug = buildTypes.getByName("debug");
		setProguardFiles(project, debug);
	}

	/**
	 * Both build types share build/proguardFiles.txt. It is written only when it does not yet
	 * exist, so an existing file is reused unchanged. Write errors are printed, and the file is
	 * still added to the list.
	 */
	private static void setProguardFiles(Project project, BuildType buildType) {
		List<File> proguardFiles = buildType.getProguardFiles();
		File buildDir = project.getBuildDir();
		File file = new File(buildDir, "proguardFiles.txt");
		String rule = "-printmapping  ../../mapping.txt";
		if (!file.exists()) {
			try {
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				file.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(rule.getBytes("UTF-8"));
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		proguardFiles.add(file);
	}


	/**
	 * Returns silently if the variant's APK does not exist. In pre-build mode the APK is renamed
	 * first, and its new path is the one copied.
	 */
	private static void out(BaseVariantOutput output, Project project) {
		File outputFile = output.getOutputFile();
		if (!outputFile.exists()) {
			return;
		}

		if (Utils.isPreBuild()) {
			outputFile = rename(outputFile);

			Utils.logE("预构建产物:" + outputFile.getPath() + " :" + outputFile.exists());
		}

		Config config = ConfigManager.getInstance().getConfig();
		Build build = config.getBuild();
		String apkName = null;
		try {
			// Without a default app name the product is named after the project.
			String defaultAppName = getDefaultAppName(build);
			apkName = defaultAppName == null ? project.getName() : new String(defaultAppName.getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new MonkeyBuildException(e);
		}

		try {
			String buildId = build.getBuildId();
			if (buildId == null) {
				buildId = "test";
			} else {
				// Keeps the last 8 characters: "1234567890abcdef" gives "90abcdef". An id shorter
				// than 8 characters is kept whole, and a missing id gives "test".
				buildId = buildId.substring(Math.max(0, buildId.length() - 8));
			}
			// 应用名_变体名_版本名_buildId.apk
			File destFile = new File(project.getRootDir(),
					new String((apkName + "_" +
							output.getName() + "_" + build.getVersionName() + "_" + buildId + ".apk").getBytes(StandardCharsets.UTF_8),
							StandardCharsets.UTF_8));
			// A non-empty outApk replaces the generated name entirely, resolved through
			// Utils.getPath.
			if (config != null && config.getBuild() != null) {
				if (config.getBuild().getConfigs() != null) {
					Configs configs = config.getBuild().getConfigs();
					String outApk = configs.getOutApk();
					if (!Utils.isNullStr(outApk)) {
						destFile = new File(Utils.getPath(outApk));
					}
				}
			}

			// The old file is removed so the copy always writes the new APK.
			if (destFile.exists()) {
				destFile.delete();
			}
			FileUtils.copyFile(outputFile, destFile);
			Utils.logE("Product File:" + destFile.getPath());
		} catch (IOException e) {
			throw new MonkeyBuildException(e);
		}
	}

	/**
	 * "app-release-unsigned.apk" becomes "app-release.apk". If renameTo fails, the original file
	 * is returned unchanged.
	 */
	private static File rename(File outputFile) {
		String name = outputFile.getName();
		File parentFile = outputFile.getParentFile();
		if (name.contains("-unsigned")) {
			File file = new File(parentFile, name.replace("-unsigned", ""));
			boolean rename = outputFile.renameTo(file);
			if (rename) {
				outputFile = file;
			}
		}
		return outputFile;
	}

	@Nullable
	private static String getDefaultAppName(Build build) {
		// Only the "default" entry of the app name map is used. A null map or a missing key yields
		// null.
		Map<String, String> appName = build.getAppName();
		if (appName != null) {
			return appName.get("default");
		}
		return null;
	}


	/**
	 * In pre-build mode both build types lose their signing config, so their APKs come out
	 * unsigned. Otherwise both get a config built from the keystore settings.
	 */
	public static void signing(AppExtension appExtension) {
		NamedDomainObjectContainer<BuildType> buildTypes = appExtension.getBuildTypes();

		if (Utils.isPreBuild()) {
			Utils.logE("pre build signing skip");
			cleanSigning(buildTypes.getAt("release"));
			cleanSigning(buildTypes.getAt("debug"));
		} else {
			setKeystore(buildTypes.getAt("release"));
			setKeystore(buildTypes.getAt("debug"));
		}
	}

	private static void cleanSigning(BuildType buildType) {
		buildType.setSigningConfig(null);
	}

	private static void setKeystore(BuildType buildType) {
		// The store file is set only when a path is configured. The alias and both passwords are
		// copied as given, without checks.
		SigningConfig signingConfig = new SigningConfig("key");
		Config config = ConfigManager.getInstance().getConfig();
		String storeFilepath = config.getBuild().getKeystore().getStoreFilepath();
		if (!Utils.isNullStr(storeFilepath)) {
			File file = new File(Utils.getPath(storeFilepath));
			signingConfig.storeFile(file);
			Utils.logE("keystore path:" + file.getPath());
		}

		signingConfig.keyAlias(config.getBuild().getKeystore().getKeyAlias());
		signingConfig.keyPassword(config.getBuild().getKeystore().getKeyPassword());
		signingConfig.storePassword(config.getBuild().getKeystore().getStorePassword());

		buildType.setSigningConfig(signingConfig);
	}

	public static void injectionBuildId(AppExtension appExtension) {
		NamedDomainObjectContainer<BuildType> buildTypes = appExtension.getBuildTypes();
		Iterator<BuildType> iterator = buildTypes.iterator();
		Config config = ConfigManager.getInstance().getConfig();
		while (iterator.hasNext()) {
			BuildType buildType = iterator.next();
			// The id is wrapped in quotes so that it becomes a Java string literal; for example,
			// id "abc" gives BUILD_ID = "abc".
			buildType.buildConfigField("String", "BUILD_ID",
					"\"" + config.getBuild().getBuildId() + "\"");
		}
	}

	/**
	 * The listener is removed at the first assemble task, before products are collected, so
	 * collection is registered once. A graph with no assemble task leaves the listener in place.
	 */
	public static void transaction(Project project, Gradle gradle, AppExtension appExtension) {
		TaskExecutionGraph taskGraph = gradle.getTaskGraph();
		taskGraph.addTaskExecutionGraphListener(new TaskExecutionGraphListener() {
			@Override
			public void graphPopulated(TaskExecutionGraph taskExecutionGraph) {
				List<Task> allTasks = taskExecutionGraph.getAllTasks();
				for (Task task : allTasks) {
					String name = task.getName();
					if ("assembleRelease".equals(name) || "assembleDebug".equals(name)) {
						//移除监听
						taskGraph.removeTaskExecutionGraphListener(this);
						collectTheProduct(project, appExtension, name);
						break;
					}
				}
			}
		});
	}

}
