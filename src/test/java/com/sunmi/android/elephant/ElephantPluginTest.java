/*
 * Checks what applying the plugin sets up at evaluation, before any task graph exists: the signing
 * configs, the BUILD_ID field, path resolution, and the failure for a missing app.json.
 */
package com.sunmi.android.elephant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.internal.dsl.BuildType;
import com.android.build.gradle.internal.dsl.SigningConfig;
import com.sunmi.android.elephant.utils.Utils;

import java.io.File;

import org.gradle.api.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ElephantPluginTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Writes the default test app into the temp root and returns the android extension once the
	 * project is evaluated.
	 */
	private AppExtension evaluate(String build) throws Exception {
		Project project = GradleRun.evaluate(TestApp.create(temp.getRoot(), TestApp.RUNTIME, build, ""));
		return project.getExtensions().getByType(AppExtension.class);
	}

	@Test
	public void signsReleaseAndDebugWithTheKeystore() throws Exception {
		AppExtension android = evaluate(TestApp.BUILD);
		// Both build types must carry the keystore from app.json, with the relative store path
		// resolved to the app folder.
		for (String name : new String[]{"release", "debug"}) {
			SigningConfig signing = android.getBuildTypes().getByName(name).getSigningConfig();
			assertEquals(new File(temp.getRoot(), "demo.keystore"), signing.getStoreFile());
			assertEquals("demo", signing.getKeyAlias());
			assertEquals("key-pass", signing.getKeyPassword());
			assertEquals("store-pass", signing.getStorePassword());
		}
	}

	@Test
	public void everyBuildTypeGetsTheBuildId() throws Exception {
		AppExtension android = evaluate(TestApp.BUILD);
		for (BuildType buildType : android.getBuildTypes()) {
			// The value is buildId wrapped in quotes, because a BuildConfig field holds Java
			// source text.
			assertEquals("\"20261217181500ab\"", buildType.getBuildConfigFields().get("BUILD_ID").getValue());
		}
	}

	@Test
	public void pathsResolveAgainstTheConfigFolder() throws Exception {
		// Evaluating first makes Utils resolve paths against this app folder.
		evaluate(TestApp.BUILD);
		String root = temp.getRoot().getPath();
		String parent = temp.getRoot().getParent();
		// $project expands at every occurrence. Paths starting with ./ or ../, or bare, resolve
		// against the folder. An absolute path comes back unchanged.
		assertEquals(root + "/keys/a.jks/" + root, Utils.getPath("$project/keys/a.jks/$project"));
		assertEquals(root + "/keys/a.jks", Utils.getPath("./keys/a.jks"));
		assertEquals(root + "/keys/a.jks", Utils.getPath("keys/a.jks"));
		assertEquals(parent + "/keys/a.jks", Utils.getPath("../keys/a.jks"));
		assertEquals(new File(temp.getRoot().getParentFile().getParentFile(), "b").getPath(), Utils.getPath("../../b"));
		assertEquals("/opt/keys/a.jks", Utils.getPath("/opt/keys/a.jks"));
	}

	@Test
	public void aMissingAppJsonFailsNamingItsPath() throws Exception {
		// Only local.properties is written, so the folder has no app.json, and the message must
		// name the path it looked for.
		TestApp.write(temp.getRoot(), "local.properties", "sdk.dir=" + new File("stubs/android-sdk").getAbsolutePath());
		String message = TestApp.failure(() -> GradleRun.evaluate(temp.getRoot()));
		assertTrue(message, message.contains(new File(temp.getRoot(), "app.json").getPath()));
	}
}
