/*
 * Checks the product step. Assembling release writes a ProGuard rule file and adds it to each
 * build type. Finishing the build copies the release APK into the app folder, named from appName,
 * the build type, versionName and buildId, unless configs.outApk names it.
 */
package com.sunmi.android.elephant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.build.gradle.AppExtension;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.gradle.api.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProductManagerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Builds release with its APK where AGP would have made it, and returns the app's project.
	 */
	private Project assembleRelease(String build) throws Exception {
		Project project = GradleRun.evaluate(TestApp.create(temp.getRoot(), TestApp.RUNTIME, build, ""));
		File apk = project.getExtensions().getByType(AppExtension.class).getBuildOutputs().getByName("release").getOutputFile();
		FileUtils.writeStringToFile(apk, "release apk", StandardCharsets.UTF_8);
		GradleRun.populate(project, "assembleRelease");
		// The copy is made when the build finishes, after the graph was populated with
		// assembleRelease.
		GradleRun.finish(project);
		return project;
	}

	@Test
	public void assembleCopiesTheBuiltApkToTheRoot() throws Exception {
		Project project = assembleRelease(TestApp.BUILD);
		File rule = new File(temp.getRoot(), "build/proguardFiles.txt");
		// The rule file holds exactly one -printmapping line, with two spaces, pointing two
		// folders up.
		assertEquals("-printmapping  ../../mapping.txt", FileUtils.readFileToString(rule, StandardCharsets.UTF_8));
		AppExtension android = project.getExtensions().getByType(AppExtension.class);
		assertTrue(android.getBuildTypes().getByName("release").getProguardFiles().contains(rule));
		assertTrue(android.getBuildTypes().getByName("debug").getProguardFiles().contains(rule));
		// The name joins the default appName, release, versionName and the last eight characters
		// of buildId with underscores.
		File product = new File(temp.getRoot(), "demo_release_1.0.0_181500ab.apk");
		assertEquals("release apk", FileUtils.readFileToString(product, StandardCharsets.UTF_8));
		// Only the build type that was assembled is copied; debug was never in the graph.
		assertFalse(new File(temp.getRoot(), "demo_debug_1.0.0_181500ab.apk").exists());
	}

	@Test
	public void outApkNamesTheProduct() throws Exception {
		// outApk replaces both the name and the place of the product, resolved against the app
		// folder like other config paths.
		assembleRelease(TestApp.BUILD.replace("'keystore'", "'configs':{'outApk':'./out/demo.apk'},'keystore'"));
		assertEquals("release apk", FileUtils.readFileToString(new File(temp.getRoot(), "out/demo.apk"), StandardCharsets.UTF_8));
		assertFalse(new File(temp.getRoot(), "demo_release_1.0.0_181500ab.apk").exists());
	}

	@Test
	public void withoutADefaultAppNameTheProductTakesTheProjectName() throws Exception {
		// Without a default appName, the name starts with the project's name, which GradleRun sets
		// to the app folder's name.
		Project project = assembleRelease(TestApp.BUILD.replace("'appName':{'default':'demo'},", ""));
		File product = new File(temp.getRoot(), project.getName() + "_release_1.0.0_181500ab.apk");
		assertEquals("release apk", FileUtils.readFileToString(product, StandardCharsets.UTF_8));
	}
}
