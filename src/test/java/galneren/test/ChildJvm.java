/*
 * Runs a main class in a child JVM built from the running JVM's java binary and class path,
 * working in a given folder, and returns its combined output; the other helpers copy a test
 * resource folder there and read or write whole files around such a run.
 */
package galneren.test;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/** Runs a program's main in its own JVM with a given working directory (the programs read and write there). */
public final class ChildJvm {
	private ChildJvm() { }

	public static String run(File workDir, String mainClass, long timeoutSeconds) throws IOException, InterruptedException {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), mainClass);
		pb.directory(workDir);
		pb.redirectErrorStream(true);
		File log = new File(workDir, "job.log");
		// Standard error is merged in, and all output goes to job.log, which is read back once the
		// child has ended.
		pb.redirectOutput(log);
		Process p = pb.start();
		// A child still running at the timeout is killed and the test fails instead of hanging.
		if (!p.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError(mainClass + " did not end within " + timeoutSeconds + " s");
		}
		return new String(Files.readAllBytes(log.toPath()));
	}

	/** copies the test resource folder /suite/<name> into dir/<name> */
	public static void copyResource(String name, File dir) throws IOException, URISyntaxException {
		Path src = Paths.get(ChildJvm.class.getResource("/suite/" + name).toURI());
		try (Stream<Path> s = Files.walk(src)) {
			// Files.walk yields each directory before its contents, so folders exist before the
			// files are copied into them.
			for (Path f : (Iterable<Path>) s::iterator) {
				Path dst = dir.toPath().resolve(name).resolve(src.relativize(f).toString());
				if (Files.isDirectory(f)) Files.createDirectories(dst);
				else Files.copy(f, dst, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}

	public static void write(File f, String content) throws IOException {
		Files.write(f.toPath(), content.getBytes());
	}

}
