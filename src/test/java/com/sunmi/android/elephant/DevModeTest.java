package com.sunmi.android.elephant;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dev mode, once seen, holds for the rest of the JVM, so this runs in a JVM of its own.
 */
public class DevModeTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void devCleanEmptiesTheAssetsAndAssembleInjectsNothing() throws Exception {
		File app = TestApp.create(temp.getRoot(), TestApp.RUNTIME, TestApp.BUILD, "dev=true\n");
		File res = TestApp.write(app, "src/main/assets/res/index.js", "injected").getParentFile();

		GradleRun.populate(GradleRun.evaluate(app), "clean");
		assertEquals(0, res.list().length);

		GradleRun.populate(GradleRun.evaluate(app), "assembleRelease");
		assertEquals(0, res.list().length);
	}
}
