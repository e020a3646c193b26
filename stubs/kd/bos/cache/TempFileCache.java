// Stand-in of the host platform: keeps uploaded files in the temp folder (system property kd.tempfile.dir).
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

public class TempFileCache {
	/** Copies the stream into the temp folder and returns the file's URL. */
	public String saveAsUrl(String name, InputStream in, int timeout) throws IOException {
		Path folder = Paths.get(System.getProperty("kd.tempfile.dir", System.getProperty("java.io.tmpdir") + "/kd-tempfiles"),
				UUID.randomUUID().toString());
		Files.createDirectories(folder);
		Path file = folder.resolve(name);
		Files.copy(in, file);
		return file.toUri().toString();
	}
}
