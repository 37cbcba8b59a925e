/*
 * Runs an opt-in startup audit, only when the system property runtimememory.auditClasspath.output
 * names a report path. It checks that the game classes and packaged resources come from one named
 * module. The audit requires Minecraft to sit in a named module called "minecraft", loads five
 * game classes and requires each to share that module and have a code source, then hashes six
 * packaged resources with SHA-256 and compares them with fixed digests. Passing results go into an
 * ordered report map handed to ProbeReports.write, and any failure ends in an
 * IllegalStateException.
 */
package dev.runtimememory;

import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

final class ClasspathContractAudit {
    /**
     * Counts passing runs in this JVM; it is pre-incremented when reporting, so the first passing
     * run reports 1.
     */
    private static int checks;
    /**
     * Expected lowercase hex SHA-256 digest for each resource path; the report keeps whatever
     * order this map iterates in.
     */
    private static final Map<String, String> RESOURCES = Map.of(
            "pack.png", "74167d631313954b4e901b1f19a3e8f52fd8a063c6689e24a498aca31e66af35",
            "assets/minecraft/lang/en_us.json", "71be3181221b2d95a8cfe3a2fcf01fec085e4478935929e489c72aec79ea499e",
            "assets/minecraft/textures/gui/icons.png", "8d720587f99e2c3d495706ea72249e9b2cc1d1cc9bcd75d4367613e71b898d28",
            "data/minecraft/recipes/crafting_table.json", "419dd111c3baa4ef3af609c1a6924b6db85edf73341131f41ca946cd842c152a",
            "assets/minecraft/font/default.json", "a8c2ca6c79af154bc2d51d054242ad4437b880a9803923d4a8f1ed683db89f25",
            "assets/minecraft/shaders/core/position_color.vsh", "06bbdee533b943002342c17dd598ea804f083efe6a8c90873e211107f886a1a5");

    private ClasspathContractAudit() {}

    static void verify() {
        String output = System.getProperty("runtimememory.auditClasspath.output");
        // With no property set the audit is off and returns without logging anything.
        if (output == null) return;
        try {
            Module module = Minecraft.class.getModule();
            // An unnamed module, as from a plain classpath, fails here even if the classes load.
            require(module.isNamed() && "minecraft".equals(module.getName()), "Minecraft module ownership");
            List<Map<String, Object>> classes = new ArrayList<>();
            for (String name : List.of("net.minecraft.client.gui.screens.advancements.AdvancementsScreen",
                    "net.minecraft.client.gui.screens.inventory.BeaconScreen",
                    "net.minecraft.client.particle.DragonBreathParticle",
                    "net.minecraft.world.entity.monster.warden.Warden",
                    "net.minecraft.world.level.levelgen.feature.EndIslandFeature")) {
                // Passing false loads each class without running its static initializers, through
                // the same loader as Minecraft.
                Class<?> type = Class.forName(name, false, Minecraft.class.getClassLoader());
                // Modules are compared by identity, so a class defined in a different module
                // fails.
                require(type.getModule() == module, "late class module: " + name);
                int constructors = type.getDeclaredConstructors().length;
                int methods = type.getDeclaredMethods().length;
                // Checked before getLocation is called below, so a missing code source fails with
                // a message instead of a NullPointerException.
                require(type.getProtectionDomain().getCodeSource() != null, "class code source: " + name);
                classes.add(Map.of("class", name, "constructors", constructors, "methods", methods,
                        "source", type.getProtectionDomain().getCodeSource().getLocation().toString(),
                        "signerCount", type.getSigners() == null ? 0 : type.getSigners().length));
            }
            Map<String, String> resources = new LinkedHashMap<>();
            // The leading slash makes each name absolute from the resource root;
            // try-with-resources closes every stream, including when a check throws.
            for (Map.Entry<String, String> entry : RESOURCES.entrySet()) try (InputStream stream =
                    Minecraft.class.getResourceAsStream("/" + entry.getKey())) {
                require(stream != null, "packaged resource: " + entry.getKey());
                // HexFormat.of() prints lowercase hex, which matches the form of the stored
                // digests; the whole resource is read into memory first.
                String actual = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(stream.readAllBytes()));
                require(actual.equals(entry.getValue()), "packaged resource bytes: " + entry.getKey());
                resources.put(entry.getKey(), actual);
            }
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("passed", true);
            report.put("checks", ++checks);
            report.put("module", module.getName());
            report.put("classes", classes);
            report.put("resources", resources);
            ProbeReports.write(Path.of(output), report);
            LogUtils.getLogger().info("Runtime Memory classpath audit: check {} passed; {} late classes, {} resources",
                    checks, classes.size(), resources.size());
        } catch (Exception failure) {
            // Wraps every failure, including require's own exceptions, missing classes, I/O errors
            // and a missing SHA-256 provider, into one exception with the cause kept.
            throw new IllegalStateException("Forge classpath contract audit failed", failure);
        }
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }
}
