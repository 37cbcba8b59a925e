// Stand-in for Forge's ModInfo: one [[mods]] entry of a mod file's META-INF/mods.toml.
package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.Path;

public class ModInfo {
    private final String modId;
    private final Path file;

    public ModInfo(String modId, Path file) {
        this.modId = modId;
        this.file = file;
    }

    public String getModId() {
        return modId;
    }

    /** The jar or folder on the game class path whose mods.toml names this mod. */
    public Path getFile() {
        return file;
    }
}
