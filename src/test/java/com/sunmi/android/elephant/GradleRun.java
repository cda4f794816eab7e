package com.sunmi.android.elephant;

import com.android.build.gradle.AppExtension;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.gradle.BuildResult;
import org.gradle.api.Project;
import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * Stand-in for the Gradle command line, which can't be had here: does what `gradle <tasks>` does
 * for the plugin on an app folder. Applies com.android.application and this plugin, evaluates the
 * project, populates the task graph with the named tasks (its listeners fire) and finishes the
 * build. AGP's own tasks are not run.
 * Usage: GradleRun <app folder> <task>...
 */
public class GradleRun {

	public static void main(String[] args) {
		Project project = evaluate(new File(args[0]));
		populate(project, Arrays.copyOfRange(args, 1, args.length));
		finish(project);
		System.exit(0);
	}

	public static Project evaluate(File appDir) {
		Project project = ProjectBuilder.builder()
				.withProjectDir(appDir.getAbsoluteFile())
				.withName(appDir.getAbsoluteFile().getName())
				.withGradleUserHomeDir(new File(System.getProperty("java.io.tmpdir"), "elephant-gradle-home"))
				.build();
		project.getPluginManager().apply("com.android.application");
		project.getExtensions().getByType(AppExtension.class).compileSdkVersion(27);
		project.getPluginManager().apply("com.sunmi.android.elephant");
		((ProjectInternal) project).evaluate();
		return project;
	}

	public static void populate(Project project, String... taskNames) {
		GradleInternal gradle = (GradleInternal) project.getGradle();
		// one call per name, as the command line does, so the tasks keep their order
		for (String taskName : taskNames) {
			gradle.getTaskGraph().addEntryTasks(Collections.singleton(project.getTasks().getByName(taskName)));
		}
		gradle.getTaskGraph().populate();
	}

	public static void finish(Project project) {
		GradleInternal gradle = (GradleInternal) project.getGradle();
		gradle.getBuildListenerBroadcaster().buildFinished(new BuildResult(gradle, null));
	}
}
