/*
 * Counts lines, not occurrences: a line that contains the text twice counts once.
 */
package dev.runtimememory;

/** Counts the output lines of a client run that contain a text. */
final class ClientRunLines {
    private ClientRunLines() {
    }

    static long count(ClientRun.Result run, String text) {
        return run.output().lines().filter(line -> line.contains(text)).count();
    }
}
