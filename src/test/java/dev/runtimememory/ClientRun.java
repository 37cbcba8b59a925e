package dev.runtimememory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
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
        Path root = Path.of(System.getProperty("runtimememory.root", "..")).toAbsolutePath().normalize();
        List<String> command = new ArrayList<>(List.of("bash", root.resolve("runclient").toString()));
        command.addAll(List.of(arguments));
        Process process = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true).start();
        process.getOutputStream().close();
        byte[] output = process.getInputStream().readAllBytes();
        if (!process.waitFor(10, TimeUnit.MINUTES)) {
            process.destroyForcibly();
        }
        Result result = new Result(process.exitValue(), new String(output, StandardCharsets.UTF_8));
        System.out.println(result.output());
        return result;
    }

    /** The path of a stand-in mod jar that the start command leaves out unless named with --mod. */
    static String modJar(String name) {
        return Path.of(System.getProperty("runtimememory.root", ".."), "stubs", name, "target", name + ".jar").toString();
    }
}
