// Stand-in for Forge's ObfuscationReflectionHelper: the game runs with runtime (SRG) names, so the name is used as given.
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;

public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {
    }

    public static Field findField(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException missing) {
            // A missing field gives IllegalArgumentException here; Forge throws its
            // UnableToFindFieldException.
            throw new IllegalArgumentException("Unable to find field " + name + " on " + owner.getName(), missing);
        }
    }
}
