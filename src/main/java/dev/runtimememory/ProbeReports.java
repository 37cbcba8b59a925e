/*
 * Serializes a report to JSON in a sibling .tmp file, then atomically moves it over path, so
 * readers see either the old file or the whole new one; move failures reach the caller as
 * IOException.
 */
package dev.runtimememory;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

final class ProbeReports {
    private ProbeReports() {
    }

    static void write(Path path, Object report) throws IOException {
        Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(temporary, new Gson().toJson(report));
        Files.move(temporary, path, StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING);
    }
}
