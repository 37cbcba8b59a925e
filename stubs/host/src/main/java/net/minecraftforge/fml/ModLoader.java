// Stand-in for Forge's mod construction: finds each mod file's @Mod classes and constructs them.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";

    private ModLoader() {
    }

    /** Constructs the @Mod class of every mod in the mod list, in class path order. */
    public static void loadMods() throws ReflectiveOperationException, IOException {
        LoadingModList list = LoadingModList.get();
        if (list == null) {
            throw new IllegalStateException("The mod list was not scanned: start the game with the FML agent");
        }
        Set<Path> files = new LinkedHashSet<>();
        for (ModInfo mod : list.getMods()) {
            files.add(mod.getFile());
        }
        for (Path file : files) {
            for (String name : modClasses(file)) {
                // Forge matches each @Mod class to its mod id and constructs mods in dependency
                // order; here every @Mod class in a file is constructed, in file then scan order,
                // with no mod id check.
                Class.forName(name, true, ModLoader.class.getClassLoader()).getDeclaredConstructor().newInstance();
            }
        }
    }

    private static List<String> modClasses(Path file) throws IOException {
        List<String> found = new ArrayList<>();
        if (Files.isDirectory(file)) {
            try (Stream<Path> walk = Files.walk(file)) {
                for (Path path : (Iterable<Path>) walk.filter(p -> p.toString().endsWith(".class")).sorted()::iterator) {
                    try (InputStream in = Files.newInputStream(path)) {
                        addIfMod(in.readAllBytes(), found);
                    }
                }
            }
        } else {
            try (JarFile jar = new JarFile(file.toFile())) {
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                    JarEntry entry = entries.nextElement();
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            addIfMod(in.readAllBytes(), found);
                        }
                    }
                }
            }
        }
        return found;
    }

    private static void addIfMod(byte[] bytes, List<String> found) {
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD.equals(descriptor)) {
                    found.add(reader.getClassName().replace('/', '.'));
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
