/*
 * Starts runclient with bash in the project root and waits at most ten minutes. It returns the
 * exit code together with the merged stdout and stderr. Every client scenario in these tests is
 * run through this class.
 */
package dev.runtimememory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the README's start command, ./runclient, with the given arguments and collects what it prints. */
final class ClientRun {
    record Result(int exit, String output) {
    }

    private ClientRun() {
    }

    static Result run(String... arguments) throws IOException, InterruptedException {
        // The root is the parent of the working directory unless runtimememory.root is set.
        Path root = Path.of(System.getProperty("runtimememory.root", "..")).toAbsolutePath().normalize();
        List<String> command = new ArrayList<>(List.of("bash", root.resolve("runclient").toString()));
        command.addAll(List.of(arguments));
        // Written to a file, so a client that hangs without closing its output still meets the timeout.
        Path log = Files.createTempFile("runclient", ".log");
        Process process = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true)
                .redirectOutput(log.toFile()).start();
        // Closing stdin gives the script end-of-file at once, so a read cannot wait forever.
        process.getOutputStream().close();
        boolean finished = process.waitFor(10, TimeUnit.MINUTES);
        if (!finished) {
            // The children are killed first, while the parent still exists to list them; once bash
            // is gone, its children are no longer its descendants.
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly().waitFor();
        }
        String output = Files.readString(log, StandardCharsets.UTF_8);
        Files.delete(log);
        // The output is printed before any timeout error is thrown, so the test log still shows
        // it.
        System.out.println(output);
        if (!finished) {
            throw new AssertionError("runclient did not finish within 10 minutes");
        }
        // Only reached once the process has ended, so exitValue does not throw.
        return new Result(process.exitValue(), output);
    }

    /** The path of a stand-in mod jar that the start command leaves out unless named with --mod. */
    static String modJar(String name) {
        // Uses the same root property as run but does not make the path absolute. By default,
        // modJar("x") gives ../stubs/x/target/x.jar.
        return Path.of(System.getProperty("runtimememory.root", ".."), "stubs", name, "target", name + ".jar").toString();
    }
}
