/*
 * Sets four known synthetic capture fields on a model object to null, so the objects they
 * reference are no longer held through that model. FIELDS looks the fields up once per model class
 * and rejects any class whose fields are missing or are not synthetic, final, reference-typed and
 * accessible. release writes null to each field and, when the audit property is set, reads them
 * back and logs the count.
 */
package dev.runtimememory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Clears the synthetic constructor captures that completed Puzzles Lib models
 * still hold.
 */
public final class PuzzlesModelCaptures {
    private static final String[] CAPTURES =
            {"val$entry", "val$models", "val$itemModel", "this$0"};
    /**
     * ClassValue caches the looked-up array per class; getDeclaredField sees only fields declared
     * on that exact class, not inherited ones.
     */
    private static final ClassValue<Field[]> FIELDS = new ClassValue<>() {
        @Override
        protected Field[] computeValue(Class<?> type) {
            Field[] fields = new Field[CAPTURES.length];
            try {
                for (int index = 0; index < fields.length; index++) {
                    Field field = type.getDeclaredField(CAPTURES[index]);
                    // Writing a final instance field through Field.set needs the accessible flag
                    // that trySetAccessible reports, and a primitive field could not hold null.
                    if (!field.isSynthetic() || !Modifier.isFinal(field.getModifiers())
                            || field.getType().isPrimitive() || !field.trySetAccessible()) {
                        throw new IllegalStateException("Unexpected Puzzles constructor capture: " + field);
                    }
                    fields[index] = field;
                }
                return fields;
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Pinned Puzzles constructor capture fields changed", exception);
            }
        }
    };

    private PuzzlesModelCaptures() {}

    public static void release(Object model) {
        try {
            Field[] fields = FIELDS.get(model.getClass());
            for (Field field : fields) field.set(model, null);
            // Boolean.getBoolean is true only when that system property equals "true" in any
            // letter case.
            if (Boolean.getBoolean("runtimememory.auditModelCaptures")) {
                for (Field field : fields) {
                    if (field.get(model) != null) {
                        throw new IllegalStateException("Puzzles constructor capture was retained: " + field);
                    }
                }
                System.out.println("[Runtime Memory] Released "
                        + fields.length + " completed Puzzles model constructor captures");
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not release completed Puzzles constructor captures", exception);
        }
    }
}
