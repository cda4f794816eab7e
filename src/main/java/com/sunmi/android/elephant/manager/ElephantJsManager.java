/*
 * Copies each configured page's source file into the app's main assets "res" directory and builds
 * a manifest listing each page's asset path, name, router and version. It writes that manifest as
 * manifest.json and then deletes any file in "res" that the manifest does not reference.
 * transaction hooks this into Gradle: when the task graph is ready, an assemble task triggers the
 * copy (except in dev or pre-build mode), and a clean task empties the dev "res" directory or the
 * release cache directory. All settings come from the runtime section of the config held by the
 * ConfigManager singleton.
 */
package com.sunmi.android.elephant.manager;

import com.android.build.gradle.AppExtension;
import com.android.build.gradle.api.AndroidSourceDirectorySet;
import com.android.build.gradle.api.AndroidSourceSet;
import com.google.gson.Gson;
import com.sunmi.android.elephant.ConfigManager;
import com.sunmi.android.elephant.exception.MonkeyBuildException;
import com.sunmi.android.elephant.model.ConfigModule;
import com.sunmi.android.elephant.model.Pages;
import com.sunmi.android.elephant.model.client.Manifest;
import com.sunmi.android.elephant.model.client.Module;
import com.sunmi.android.elephant.model.client.Page;
import com.sunmi.android.elephant.network.NetworkClient;
import com.sunmi.android.elephant.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.Task;
import org.gradle.api.execution.TaskExecutionGraph;
import org.gradle.api.execution.TaskExecutionGraphListener;
import org.gradle.api.invocation.Gradle;
import org.jetbrains.annotations.NotNull;

public class ElephantJsManager {
	/**
	 * Throws MonkeyBuildException in three cases: launcherRouter is null, a page has a null or
	 * empty router, or no page's router equals launcherRouter. The launcherRouter match can only
	 * be judged after every page has been visited, so that check comes after the loop.
	 */
	public static void transactionSource(AppExtension appExtension) {
		File assetsDir = getAssetsDir(appExtension);
		//创建存放源码的目录
		File res = new File(assetsDir, "res");
		if (!res.exists()) {
			res.mkdirs();
		}

		// The type is fully qualified so it does not clash with java.lang.Runtime, which every
		// Java file imports implicitly.
		com.sunmi.android.elephant.model.Runtime runtime = ConfigManager.getInstance().getConfig().getRuntime();

		List<Pages> pages = runtime.getPages();
		//声明一个manifest对象，准备dump一个json
		Manifest manifest = new Manifest();
		manifest.setManifestVersion(runtime.getManifestVersion());
		manifest.setBaseWidth(runtime.getBaseWidth());
		manifest.setDevWebSocketServer(runtime.getWs());

		String launcherRouter = runtime.getLauncherRouter();
		manifest.setLauncherRouter(launcherRouter);

		if (launcherRouter == null) {
			throw new MonkeyBuildException("launcherRouter it's required");
		}

		boolean isMatchLauncherRouter = false;
		// Holds the source file names already used in this call; HashSet.add returns false for a
		// name already present.
		Set<String> names = new HashSet<>();
		for (int i = 0; i < pages.size(); i++) {
			Pages page = pages.get(i);
			String source = Utils.getPath(page.getSource());
			File sourceFile = new File(source);
			// The target is named after the source's file name. A page whose source's name an
			// earlier page already took gets its index in front, so each page keeps its own asset.
			File file = new File(res, (names.add(sourceFile.getName()) ? "" : i + "_") + sourceFile.getName()); //hash
			// Both branches copy the source; an existing target is deleted first so the copy
			// always replaces it.
			if (!file.exists()) {
				try {
					FileUtils.copyFile(sourceFile, file);
				} catch (IOException e) {
					throw new MonkeyBuildException(e);
				}
			}else{
				file.delete();
				try {
					FileUtils.copyFile(new File(source), file);
				} catch (IOException e) {
					throw new MonkeyBuildException(e);
				}
			}

			String router = page.getRouter();
			if (router == null || router.equals("")) {
				throw new MonkeyBuildException("page Router it's required");
			}

			if (launcherRouter.equals(router)) {
				isMatchLauncherRouter = true;
			}

			// The list is left empty, so every page in the manifest has no modules.
			ArrayList<Module> modules = new ArrayList<>();
			//都把对应的xx.jsc转换一下asset目录的绝对路径
			manifest.addPage(getAbsPath(res, file), page.getName(), router, page.getVersion(), modules);
		}

		if (!isMatchLauncherRouter) {
			throw new MonkeyBuildException("Invalid launcherRouter");
		}

		//将manifest写入json文件
		transactionManifestJson(manifest, new File(res, "manifest.json"));

		// Cleaning runs after manifest.json is written, and clean always skips that file.
		clean(manifest, res);
	}

	/**
	 * 清理冗余文件
	 */
	private static void clean(Manifest manifest, File res) {
		// A file is kept if its name equals some page's assets path with "res/" removed, or equals
		// the hash of one of that page's modules. For example, a page with path "res/2_main.jsc"
		// keeps "2_main.jsc", while a leftover "old.jsc" from an earlier build is deleted.
		List<Page> pages = manifest.getPages();
		File[] files = res.listFiles();
		for (File file : files) {
			String name = file.getName();
			if ("manifest.json".equals(name)) {
				continue;
			}
			boolean isUse = false;
			for (Page page : pages) {
				String hash = page.getAssetsPath();
				hash = hash.replace("res/", "");

				if (name.equals(hash)) {
					isUse = true;
					break;
				} else {
					List<Module> modules = page.getModules();
					for (Module module : modules) {
						if (name.equals(module.getHash())) {
							isUse = true;
							break;
						}
					}
				}
			}

			if (!isUse) {
				Utils.logE("delete no index file:" + file.getPath());
				file.delete();
			}
		}
	}

	/**
	 * Deletes the target only when asked, creates it empty, and then lets writeSource fill it from
	 * a local path or a URL.
	 */
	private static void doWriteSource(String source, File file, boolean delete) throws Exception {
		if (delete) {
			file.delete();
		}
		file.createNewFile();
		writeSource(source, file);

		Utils.logE("writeSource: " + source + " to " + file.getPath());
	}

	/**
	 * 获取assets 的目录
	 */
	@NotNull
	private static File getAssetsDir(AppExtension appExtension) {
		// Takes the first source directory of the "main" assets set, in the order the set
		// iterates.
		NamedDomainObjectContainer<AndroidSourceSet> androidSourceSets = appExtension.getSourceSets();
		AndroidSourceSet main = androidSourceSets.getByName("main");
		AndroidSourceDirectorySet assets = main.getAssets();
		Set<File> srcDirs = assets.getSrcDirs();
		File file = null;
		if (!srcDirs.isEmpty()) {
			File[] objects = srcDirs.toArray(new File[srcDirs.size()]);
			file = objects[0];
		}

		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}


	private static void transactionManifestJson(Manifest manifest, File manifestJsonFile) {
		// Gson serializes the manifest's fields, and any old file is deleted so the write starts
		// from an empty file.
		String json = new Gson().toJson(manifest);
		if (manifestJsonFile.exists()) {
			manifestJsonFile.delete();
		}

		writeManifest(manifestJsonFile, json);
	}

	private static void writeManifest(File manifestJsonFile, String json) {
		try {
			manifestJsonFile.createNewFile();
			FileOutputStream fileOutputStream = new FileOutputStream(manifestJsonFile);
			fileOutputStream.write(json.getBytes("UTF-8"));
			fileOutputStream.flush();
			fileOutputStream.close();
			Utils.logE("write manifest ~");
		} catch (Exception e) {
			throw new MonkeyBuildException(e);
		}
	}

	/**
	 * 处理jsModule
	 */
	private static void transactionJsModule(File out, List<ConfigModule> configModules, ArrayList<Module> modules) throws Exception {
		// A null list adds nothing. Each module is written to a file named by its hash under out,
		// and both branches rewrite the file. A Module carrying the relative asset path, hash and
		// import path is then appended to modules.
		if (configModules == null) {
			return;
		}

		for (int m = 0; m < configModules.size(); m++) {
			ConfigModule tempModule = configModules.get(m);

			String moduleHash = tempModule.getHash();

			File moduleOutFile = new File(out, moduleHash);
			String source = tempModule.getSource();
			if (!moduleOutFile.exists()) {
				doWriteSource(source, moduleOutFile, true);
				Utils.logE("writeSource:" + source + " to " + moduleOutFile.getPath());
			} else {
				doWriteSource(source, moduleOutFile, true);
			}

			Module module = new Module();
			module.setAssetsPath(getAbsPath(out, moduleOutFile));
			module.setHash(moduleHash);
			module.setImportPath(tempModule.getImportPath());
			modules.add(module);
		}
	}

	/**
	 * 获取asset基于方针的绝对路径
	 */
	@NotNull
	private static String getAbsPath(File out, File file) {
		// Strips the parent of out plus the separator and joins with "/": out ".../assets/res" and
		// file ".../assets/res/a.jsc" give "res/a.jsc".
		return file.getPath().replace(out.getParent() + File.separator, "").replace(File.separatorChar, '/');
	}

	/**
	 * 写入js源码到目标文件中
	 *
	 * @param source 文件路径或者远程地址
	 * @param file   目标file
	 */
	private static void writeSource(String source, File file) {
		// The source must be non-empty. A file path is copied, after "$project" is resolved
		// through Utils.getPath. An http(s) URL is downloaded in full and written. Anything else
		// throws.
		if (!Utils.isNullStr(source)) {
			if (Utils.isFilePath(source)) {
				if (source.contains("$project")) {
					source = Utils.getPath(source);
				}

				try {
					FileUtils.copyFile(new File(source), file);
				} catch (Exception e) {
					throw new MonkeyBuildException(e);
				}
			} else if (Utils.isHttpUrl(source)) {
				try {
					byte[] download = NetworkClient.getInstance().download(source);
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					fileOutputStream.write(download);
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (Exception e) {
					throw new MonkeyBuildException(e);
				}

			} else {
				throw new MonkeyBuildException("check runtime source fail, source field must file path or http/https url ~");
			}
		} else {
			throw new MonkeyBuildException("check runtime source fail, source field is null ~");
		}
	}

	/**
	 * Logs both values, then throws when they differ.
	 */
	private static void checkHash(String hash, String md5) {
		Utils.logE(hash + " " + md5);
		if (!hash.equals(md5)) {
			throw new MonkeyBuildException("check runtime source fail, source hash not match~");
		}
	}

	/**
	 * The listener runs once the task graph is populated and is removed at the end, so it reacts
	 * to a single graph.
	 */
	public static void transaction(AppExtension appExtension, Gradle gradle, File cacheDir) {
		TaskExecutionGraph taskGraph = gradle.getTaskGraph();
		taskGraph.addTaskExecutionGraphListener(new TaskExecutionGraphListener() {
			@Override
			public void graphPopulated(TaskExecutionGraph taskExecutionGraph) {
				List<Task> allTasks = taskExecutionGraph.getAllTasks();
				for (Task task : allTasks) {
					String name = task.getName();
					if ("assembleRelease".equals(name) || "assembleDebug".equals(name)) {
						// In dev or pre-build mode, "res" is left untouched.
						if (Utils.isDev() || Utils.isPreBuild()) {
							Utils.logE("预构建 或 dev 模式不注入js");
							break;
						}
						transactionSource(appExtension);
						break;
					} else if ("clean".equals(name)) {
						//移除监听
						taskGraph.removeTaskExecutionGraphListener(this);
						if (Utils.isDev()) {
							//清理dev 模式源码目录
							cleanDevDSLRes(appExtension);
						} else {
							//清理release  模式源码目录
							cleanReleaseDSLRes(cacheDir);
						}

						// Scanning continues so that an assemble task later in the same graph
						// still copies the sources.
						continue;
					}
				}
				//移除监听
				taskGraph.removeTaskExecutionGraphListener(this);
			}
		});
	}

	/**
	 * Empties assets/res but keeps the directory itself. A missing assets or res directory is a
	 * no-op.
	 */
	private static void cleanDevDSLRes(AppExtension appExtension) {
		File assetsDir = getAssetsDir(appExtension);
		if (!assetsDir.exists()) {
			return;
		}

		File file = new File(assetsDir, "res");
		if (!file.exists()) {
			return;
		}

		try {
			FileUtils.cleanDirectory(file);
		} catch (Exception e) {
			throw new MonkeyBuildException(e);
		}
	}

	/**
	 * A null or missing cacheDir is a no-op; otherwise its contents are removed and the directory
	 * itself is kept.
	 */
	private static void cleanReleaseDSLRes(File cacheDir) {
		if (cacheDir != null && cacheDir.exists()) {
			try {
				FileUtils.cleanDirectory(cacheDir);
			} catch (IOException e) {
				throw new MonkeyBuildException(e);
			}
		}
	}
}
