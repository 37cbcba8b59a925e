// Stand-in for FML's loading stage, as a java agent: scans the mods on the class path, boots Mixin with each mod
// file's MixinConfigs and hands every loading game class to the Mixin transformer, as FML's transformer does.
package net.minecraftforge.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class FMLAgent {
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/objectweb/asm/", "org/spongepowered/",
        "net/minecraftforge/fml/loading/", "org/slf4j/", "org/lwjgl/", "com/google/", "it/unimi/", "io/netty/",
        "org/joml/", "org/junit/", "org/apache/maven/"
    };

    private FMLAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        // The event bus reads listener types from constant pools, as Forge's type resolver does.
        Module base = Object.class.getModule();
        Module game = FMLAgent.class.getModule();
        instrumentation.redefineModule(base, Set.of(), Map.of("jdk.internal.reflect", Set.of(game)),
                Map.of("java.lang", Set.of(game)), Set.of(), Map.of());
        LoadingModList mods = LoadingModList.scan(System.getProperty("java.class.path"));
        MixinBootstrap.init();
        for (String config : mods.getMixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        IMixinTransformer transformer = FMLMixinService.createTransformer();
        FMLMixinService.enterDefaultPhase();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                    byte[] bytes) {
                if (name == null || loader == null || redefined != null) {
                    return null;
                }
                for (String prefix : SKIPPED) {
                    if (name.startsWith(prefix)) {
                        return null;
                    }
                }
                String dotted = name.replace('/', '.');
                try {
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable error) {
                    // The JVM would swallow this and load the class unpatched; Forge crashes instead.
                    System.err.println("[FML] Mixin failed on " + dotted + ", stopping the game:");
                    error.printStackTrace();
                    System.out.flush();
                    System.err.flush();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
