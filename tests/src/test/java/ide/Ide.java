package ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the real install as a separate process, with its own configuration, workspace and user home. */
class Ide {
	/**
	 * Absolute, so paths built from it stay valid in the child, whose working directory is the
	 * install.
	 */
	static final Path INSTALL = Paths.get(System.getProperty("install")).toAbsolutePath().normalize();
	final Path dir, config, data, home, out;
	final List<String> vm = new ArrayList<>();
	Process process;

	Ide() throws IOException {
		dir = Files.createTempDirectory("ide");
		config = Files.createDirectories(dir.resolve("config"));
		home = Files.createDirectories(dir.resolve("home"));
		data = dir.resolve("data");
		out = dir.resolve("probe.txt");
		// The install's config.ini is copied with the probe bundle appended to the end of its last
		// line; trim drops the trailing newline so the entry joins that line.
		String ini = Files.readString(INSTALL.resolve("configuration/config.ini")).trim();
		Files.writeString(config.resolve("config.ini"),
				ini + ",reference:file:" + System.getProperty("probe") + "\nosgi.configuration.cascaded=false\n");
		// A fresh user home per run keeps the real home out of every test.
		vm.addAll(List.of("-Duser.home=" + home, "-Dprobe.out=" + out, "-Dprobe.on=true"));
	}

	Ide vm(String... args) {
		vm.addAll(List.of(args));
		return this;
	}

	Process start(String... args) throws IOException {
		List<String> cmd = new ArrayList<>(List.of("java"));
		cmd.addAll(vm);
		cmd.addAll(List.of("-jar", INSTALL.resolve("plugins/org.eclipse.equinox.launcher.jar").toString(),
				"-showsplash", "-configuration", config.toString()));
		cmd.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(cmd).directory(INSTALL.toFile())
				.redirectOutput(dir.resolve("stdout").toFile()).redirectError(dir.resolve("stderr").toFile());
		// Uses display :99 unless one is already set.
		builder.environment().putIfAbsent("DISPLAY", ":99");
		// Without APPDATA the IDE must choose its workspace location itself; WorkspaceTest expects
		// it under the user home.
		builder.environment().remove("APPDATA");
		return process = builder.start();
	}

	/** Waits for the process to end, killing it after the timeout; returns its exit code. */
	int waitFor(int seconds) throws InterruptedException {
		if (!process.waitFor(seconds, TimeUnit.SECONDS)) {
			// Kills the process and fails, so a hanging IDE fails the test instead of blocking it.
			process.destroyForcibly().waitFor();
			fail("still running after " + seconds + " s");
		}
		return process.exitValue();
	}

	/** Starts the IDE on its own workspace, waits for it to end with exit code 0, and returns what the probe saw. */
	List<String> run(String... vmArgs) throws Exception {
		vm(vmArgs).start("-data", data.toString());
		assertEquals(0, waitFor(90));
		return probe();
	}

	List<String> probe() throws IOException {
		return Files.readAllLines(out);
	}

	String stderr() throws IOException {
		return Files.readString(dir.resolve("stderr"));
	}

	String version() throws IOException {
		return Files.readString(data.resolve(".metadata/version.ini"));
	}

	/** Answers the next dialog that the IDE shows before its window opens with the given keys. */
	static void answer(String... keys) throws Exception {
		// Waits for a visible window of class "Optimization IDE" and focuses it; the sleeps give
		// it time to take focus and to act on the keys.
		xdo("search", "--sync", "--onlyvisible", "--class", "^Optimization IDE$", "windowfocus", "--sync");
		Thread.sleep(1000);
		List<String> args = new ArrayList<>(List.of("key"));
		args.addAll(List.of(keys));
		xdo(args.toArray(new String[0]));
		Thread.sleep(1000);
	}

	/** Runs xdotool, e.g. to find a dialog by its title and answer it, within 60 s. */
	static void xdo(String... args) throws Exception {
		// timeout caps each call at 60 s, so a dialog that never appears fails the test.
		List<String> cmd = new ArrayList<>(List.of("timeout", "60", "xdotool"));
		cmd.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(cmd).inheritIO();
		builder.environment().putIfAbsent("DISPLAY", ":99");
		if (builder.start().waitFor() != 0)
			fail("xdotool " + List.of(args));
	}
}
