// Stand-in for Forge's LoadingModList: the mods found on the game class path, each from its META-INF/mods.toml.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

public class LoadingModList {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static LoadingModList instance;

    private final List<ModInfo> mods = new ArrayList<>();
    private final List<String> mixinConfigs = new ArrayList<>();

    /** Null until the loader has scanned the class path, as outside FML. */
    public static LoadingModList get() {
        return instance;
    }

    public List<ModInfo> getMods() {
        return mods;
    }

    /** The Mixin configs named by the MixinConfigs manifest attribute of each mod file. */
    List<String> getMixinConfigs() {
        return mixinConfigs;
    }

    static LoadingModList scan(String classPath) throws IOException {
        LoadingModList list = new LoadingModList();
        for (String entry : classPath.split(java.io.File.pathSeparator)) {
            if (entry.isEmpty()) {
                continue;
            }
            Path file = Path.of(entry);
            String toml;
            Manifest manifest = null;
            if (Files.isDirectory(file)) {
                Path mods = file.resolve("META-INF/mods.toml");
                if (!Files.isRegularFile(mods)) {
                    continue;
                }
                toml = Files.readString(mods);
                Path manifestFile = file.resolve("META-INF/MANIFEST.MF");
                if (Files.isRegularFile(manifestFile)) {
                    try (InputStream in = Files.newInputStream(manifestFile)) {
                        manifest = new Manifest(in);
                    }
                }
            } else if (Files.isRegularFile(file) && entry.endsWith(".jar")) {
                try (JarFile jar = new JarFile(file.toFile())) {
                    ZipEntry mods = jar.getEntry("META-INF/mods.toml");
                    if (mods == null) {
                        continue;
                    }
                    try (InputStream in = jar.getInputStream(mods)) {
                        toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    manifest = jar.getManifest();
                }
            } else {
                continue;
            }
            boolean inMods = false;
            for (String line : toml.split("\\R")) {
                String trimmed = line.trim();
                if (trimmed.startsWith("[")) {
                    inMods = trimmed.equals("[[mods]]");
                    continue;
                }
                // Only a double-quoted modId on its own line under [[mods]] is read, whereas Forge
                // parses mods.toml as TOML, so single quotes and other layouts it accepts are
                // missed here.
                Matcher id = MOD_ID.matcher(line);
                if (inMods && id.find()) {
                    list.mods.add(new ModInfo(id.group(1), file));
                }
            }
            String configs = manifest == null ? null : manifest.getMainAttributes().getValue(new Attributes.Name("MixinConfigs"));
            if (configs != null) {
                for (String config : configs.split(",")) {
                    if (!config.isBlank()) {
                        list.mixinConfigs.add(config.trim());
                    }
                }
            }
        }
        instance = list;
        return list;
    }
}
