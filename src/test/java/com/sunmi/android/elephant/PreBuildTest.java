/*
 * Checks pre-build mode, where neither build type gets a signing config and assembling injects no
 * pages. Finishing the build leaves a copy of the release APK without -unsigned in its name, and
 * copies the APK to the app folder as the product.
 */
package com.sunmi.android.elephant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.build.gradle.AppExtension;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.gradle.api.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs with ELEPHANT_PRE_BUILD=true, in the pom's pre-build execution.
 */
public class PreBuildTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void preBuildSignsNothingInjectsNothingAndDropsUnsigned() throws Exception {
		File app = TestApp.create(temp.getRoot(), TestApp.RUNTIME, TestApp.BUILD, "");
		Project project = GradleRun.evaluate(app);
		AppExtension android = project.getExtensions().getByType(AppExtension.class);
		assertNull(android.getBuildTypes().getByName("release").getSigningConfig());
		assertNull(android.getBuildTypes().getByName("debug").getSigningConfig());
		// AGP's tasks do not run, so the test writes the release APK itself before the graph is
		// populated.
		File apk = android.getBuildOutputs().getByName("release").getOutputFile();
		FileUtils.writeStringToFile(apk, "release apk", StandardCharsets.UTF_8);

		GradleRun.populate(project, "assembleRelease");
		GradleRun.finish(project);

		// Pre-build mode does not even create the res folder.
		assertFalse(new File(app, "src/main/assets/res").exists());
		assertTrue(new File(apk.getParentFile(), apk.getName().replace("-unsigned", "")).exists());
		assertEquals("release apk", FileUtils.readFileToString(new File(app, "demo_release_1.0.0_181500ab.apk"), StandardCharsets.UTF_8));
	}
}
