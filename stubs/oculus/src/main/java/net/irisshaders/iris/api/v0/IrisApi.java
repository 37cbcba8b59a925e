// Stand-in for Oculus's net.irisshaders.iris.api.v0.IrisApi, written from the runtime_memory mod's calls
// (getInstance().isShaderPackInUse()). The shader pack choice is read from the game directory as Oculus keeps it:
// config/oculus.properties (enableShaders, shaderPack) naming a pack under shaderpacks/.
package net.irisshaders.iris.api.v0;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public interface IrisApi {
    static IrisApi getInstance() {
        return Loaded.INSTANCE;
    }

    boolean isShaderPackInUse();

    /** The state read once, when Oculus first starts. */
    record Loaded(boolean isShaderPackInUse) implements IrisApi {
        /**
         * Oculus answers from the pack it currently has loaded and follows changes made in game,
         * while this stub fixes the answer once, at class load, from the config file.
         */
        static final Loaded INSTANCE = load(Path.of(""));

        static Loaded load(Path gameDirectory) {
            Properties config = new Properties();
            Path file = gameDirectory.resolve("config/oculus.properties");
            if (Files.isRegularFile(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    config.load(reader);
                } catch (IOException failure) {
                    throw new UncheckedIOException(failure);
                }
            }
            String pack = config.getProperty("shaderPack", "").trim();
            boolean enabled = Boolean.parseBoolean(config.getProperty("enableShaders", "true"));
            return new Loaded(enabled && !pack.isEmpty() && Files.exists(gameDirectory.resolve("shaderpacks").resolve(pack)));
        }
    }
}
