package com.sunmi.android.elephant;

import com.android.build.gradle.AppExtension;
import com.sunmi.android.elephant.manager.ElephantJsManager;
import com.sunmi.android.elephant.manager.ProductManager;
import com.sunmi.android.elephant.model.Configs;
import com.sunmi.android.elephant.utils.Utils;

import java.io.File;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

/**
 * Applied after com.android.application: sets signing and BUILD_ID, then listens to the task
 * graph to inject or clean the JS pages and to collect the built APKs.
 */
public class ElephantPlugin implements Plugin<Project> {

	@Override
	public void apply(Project project) {
		Utils.init(project);
		ConfigManager.init(project);
		AppExtension appExtension = project.getExtensions().getByType(AppExtension.class);

		ProductManager.signing(appExtension);
		ProductManager.injectionBuildId(appExtension);
		ProductManager.transaction(project, project.getGradle(), appExtension);

		Configs configs = ConfigManager.getInstance().getConfig().getBuild().getConfigs();
		File cacheDir = null;
		if (configs != null && !Utils.isNullStr(configs.getBuildCache())) {
			cacheDir = new File(Utils.getPath(configs.getBuildCache()));
		}
		ElephantJsManager.transaction(appExtension, project.getGradle(), cacheDir);
	}
}
