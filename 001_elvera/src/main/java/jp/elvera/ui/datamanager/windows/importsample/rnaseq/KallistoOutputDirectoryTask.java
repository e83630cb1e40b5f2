/*
 * Creates one directory when called and reports it as a map holding this task's class and the
 * path. createDirectory fails if the directory already exists or its parent is missing, and
 * cleanup does nothing.
 */
package jp.elvera.ui.datamanager.windows.importsample.rnaseq;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import jp.elvera.framework.rnaseq.task.PublishableTask;

final class KallistoOutputDirectoryTask extends PublishableTask {
	private final Path path; KallistoOutputDirectoryTask(Path path){this.path=path;}
	@Override public Map<String,Object> call() throws Exception { Files.createDirectory(path); return Map.of("class",getClass(),"directory",path); }
	public void cleanup() {}
}
