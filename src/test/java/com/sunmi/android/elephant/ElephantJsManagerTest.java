/*
 * Runs the plugin on temporary app folders through GradleRun and checks what populating the task
 * graph leaves in src/main/assets/res. It checks that page sources are copied in, stray files are
 * removed, manifest.json is written from the runtime section, and routers are validated. Each test
 * evaluates a fresh project, so ConfigManager's static instance is read again from that folder's
 * app.json. AGP's tasks never run; only the listeners registered by the plugin act.
 */
package com.sunmi.android.elephant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.gradle.api.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ElephantJsManagerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Evaluation applies both plugins and reads app.json; populating the graph with the task then
	 * fires the listener that injects or cleans.
	 */
	private void build(File app, String task) {
		Project project = GradleRun.evaluate(app);
		GradleRun.populate(project, task);
	}

	/**
	 * Reads res/manifest.json as the plugin wrote it; the read throws if the file is missing.
	 */
	private JsonObject manifest(File res) throws Exception {
		return new JsonParser().parse(FileUtils.readFileToString(new File(res, "manifest.json"), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	@Test
	public void assembleInjectsThePagesAndTheirManifest() throws Exception {
		File app = TestApp.create(temp.getRoot(), TestApp.RUNTIME, TestApp.BUILD, "");
		File res = new File(app, "src/main/assets/res");
		// index.js must be overwritten with the configured source, and unused.js, which no page
		// names, must be deleted.
		TestApp.write(res, "index.js", "old index page");
		TestApp.write(res, "unused.js", "no page names this");

		build(app, "assembleRelease");

		assertEquals("index page", FileUtils.readFileToString(new File(res, "index.js"), StandardCharsets.UTF_8));
		assertEquals("detail page", FileUtils.readFileToString(new File(res, "detail.js"), StandardCharsets.UTF_8));
		assertFalse(new File(res, "unused.js").exists());
		JsonObject manifest = manifest(res);
		// Runtime fields are copied into the manifest; ws from app.json appears here as
		// devWebSocketServer.
		assertEquals(3, manifest.get("manifestVersion").getAsInt());
		assertEquals("/index", manifest.get("launcherRouter").getAsString());
		assertEquals(750, manifest.get("baseWidth").getAsInt());
		assertEquals("ws://localhost:8081", manifest.get("devWebSocketServer").getAsString());
		JsonArray pages = manifest.getAsJsonArray("pages");
		assertEquals(2, pages.size());
		// Pages keep their order from app.json, with index at 0 and detail at 1. The $project
		// source of detail resolved against the app folder.
		JsonObject detail = pages.get(1).getAsJsonObject();
		assertEquals("detail", detail.get("name").getAsString());
		assertEquals("/detail", detail.get("router").getAsString());
		assertEquals(2, detail.get("version").getAsInt());
		assertEquals("res/detail.js", detail.get("assetsPath").getAsString());
		assertEquals("res/index.js", pages.get(0).getAsJsonObject().get("assetsPath").getAsString());
	}

	@Test
	public void pagesWhoseSourcesShareAFileNameKeepTheirOwnAssets() throws Exception {
		// Both sources are named index.js. Each asset is read through its own manifest path, so
		// the test holds for any names the plugin picks, as long as each page keeps its own
		// content.
		File app = TestApp.create(temp.getRoot(), "{'launcherRouter':'/index','pages':[{'name':'index','router':'/index','source':'./pages/index.js'},"
				+ "{'name':'other','router':'/other','source':'./other/index.js'}]}", TestApp.BUILD, "");
		TestApp.write(app, "other/index.js", "other page");

		build(app, "assembleRelease");

		File assets = new File(app, "src/main/assets");
		JsonArray pages = manifest(new File(assets, "res")).getAsJsonArray("pages");
		String[] texts = {"index page", "other page"};
		for (int i = 0; i < texts.length; i++) {
			String asset = pages.get(i).getAsJsonObject().get("assetsPath").getAsString();
			assertEquals(texts[i], FileUtils.readFileToString(new File(assets, asset), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void badRoutersFailTheBuild() throws Exception {
		// Each case pairs a runtime section with the exact message it must fail with: a missing
		// launcherRouter, an empty page router, and a launcherRouter that no page has.
		String[][] cases = {
				{"{" + TestApp.PAGES + "}", "launcherRouter it's required"},
				{"{'launcherRouter':'/index','pages':[{'name':'index','router':'','source':'./pages/index.js'}]}", "page Router it's required"},
				{"{'launcherRouter':'/home'," + TestApp.PAGES + "}", "Invalid launcherRouter"},
		};
		for (String[] c : cases) {
			// newFolder gives each case its own app folder, so files from one case cannot leak
			// into the next.
			File app = TestApp.create(temp.newFolder(), c[0], TestApp.BUILD, "");
			assertEquals(c[1], TestApp.failure(() -> build(app, "assembleDebug")));
		}
	}

	@Test
	public void cleanEmptiesTheBuildCache() throws Exception {
		// buildCache resolves to cache under the app folder, which ElephantPlugin passes to the JS
		// manager.
		File app = TestApp.create(temp.getRoot(), TestApp.RUNTIME,
				"{'configs':{'buildCache':'./cache'}," + TestApp.KEYSTORE + "}", "");
		File cached = TestApp.write(app, "cache/pages/index.js", "cached");
		File res = TestApp.write(app, "src/main/assets/res/index.js", "injected");

		build(app, "clean");

		// clean deletes what the cache holds but keeps the folder itself. Without dev=true it
		// leaves the injected assets untouched.
		assertFalse(cached.getParentFile().exists());
		assertEquals(0, new File(app, "cache").list().length);
		assertEquals("injected", FileUtils.readFileToString(res, StandardCharsets.UTF_8));
	}
}
