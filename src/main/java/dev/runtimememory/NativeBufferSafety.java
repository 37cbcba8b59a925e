/*
 * Decides, per runtime class, whether a vertex builder or a GPU vertex buffer object counts as
 * known. The class must be exactly one of two vertex classes, must declare only methods from a
 * fixed name list, and must directly implement only listed interfaces. known() reads the answer
 * from a ClassValue cache, whose computeValue runs the two reflective scans.
 */
package dev.runtimememory;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.lang.reflect.Method;
import java.util.Set;

public final class NativeBufferSafety {
    /**
     * Names BufferBuilder may declare. One declared method outside this set makes BufferBuilder
     * unknown, unless its name contains runtimeMemory$.
     */
    private static final Set<String> BUILDER_METHODS = Set.of(
        "ensureVertexCapacity", "m_85665_", "ensureCapacity", "m_85722_", "roundUp", "m_85725_",
        "setQuadSorting", "m_277127_", "getSortState", "m_166770_", "restoreSortState", "m_166775_",
        "begin", "m_166779_", "switchFormat", "m_85704_", "intConsumer", "m_231158_",
        "makeQuadSortingPoints", "m_166794_", "putSortedQuadIndices", "m_166786_",
        "isCurrentBatchEmpty", "m_231164_", "endOrDiscardIfEmpty", "m_231168_", "end", "m_231175_",
        "ensureDrawing", "m_231176_", "storeRenderedBuffer", "m_231177_", "reset", "m_231178_",
        "putByte", "m_5672_", "putShort", "m_5586_", "putFloat", "m_5832_", "endVertex", "m_5752_",
        "nextElement", "m_5751_", "color", "m_6122_", "vertex", "m_5954_",
        "releaseRenderedBuffer", "m_231179_", "clear", "m_85729_", "discard", "m_85730_",
        "currentElement", "m_6297_", "building", "m_85732_", "bufferSlice", "m_231169_",
        "putBulkData", "lambda$intConsumer$1", "m_231161_", "lambda$intConsumer$0", "m_231165_"
    );
    /**
     * Same role for VertexBuffer, which is checked together with AutoCloseable and
     * DeferredVertexBufferState as its only allowed direct interfaces.
     */
    private static final Set<String> VERTEX_METHODS = Set.of(
        "upload", "m_231221_", "uploadVertexBuffer", "m_231218_", "uploadIndexBuffer", "m_231223_",
        "bind", "m_85921_", "unbind", "m_85931_", "draw", "m_166882_", "getIndexType", "m_231231_",
        "drawWithShader", "m_253207_", "_drawWithShader", "m_166876_", "close",
        "getFormat", "m_166892_", "isInvalid", "m_231230_", "lambda$drawWithShader$0", "m_252550_"
    );
    // Only the exact vanilla classes with no foreign methods or interfaces count as known; subclasses never do.
    private static final ClassValue<Boolean> KNOWN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            if (type == BufferBuilder.class) {
                // Both scans must pass, so any added method or interface on the class, from any
                // source, turns the answer to false.
                return knownMethods(type, BUILDER_METHODS)
                    && knownInterfaces(type, Set.of("com.mojang.blaze3d.vertex.BufferVertexConsumer", NativeBufferState.class.getName()));
            }
            if (type == VertexBuffer.class) {
                return knownMethods(type, VERTEX_METHODS)
                    && knownInterfaces(type, Set.of("java.lang.AutoCloseable", DeferredVertexBufferState.class.getName()));
            }
            return false;
        }
    };

    private NativeBufferSafety() {}

    /**
     * Calls getClass on the argument, so null throws NullPointerException. ClassValue caches the
     * result per class, so later calls for that class skip the reflection.
     */
    public static boolean known(Object object) {
        return KNOWN.get(object.getClass());
    }

    private static boolean knownMethods(Class<?> type, Set<String> allowed) {
        for (Method method : type.getDeclaredMethods()) {
            // Methods whose names contain runtimeMemory$ pass without being listed.
            // getDeclaredMethods sees only methods declared on the class itself, not inherited
            // ones.
            if (!method.getName().contains("runtimeMemory$") && !allowed.contains(method.getName())) return false;
        }
        return true;
    }

    private static boolean knownInterfaces(Class<?> type, Set<String> allowed) {
        // getInterfaces lists only interfaces named directly by this class, not ones inherited
        // through superclasses; a class with none passes.
        for (Class<?> implemented : type.getInterfaces()) {
            if (!allowed.contains(implemented.getName())) return false;
        }
        return true;
    }
}
