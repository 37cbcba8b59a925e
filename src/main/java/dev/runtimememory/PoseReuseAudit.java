/*
 * Checks at startup how the PoseStack caching switch, reached through reflection, behaves. A pose
 * saved before later stack calls must stay unchanged with caching off and must change with caching
 * on. Any other outcome, or a missing method, ends in an IllegalStateException.
 */
package dev.runtimememory;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

final class PoseReuseAudit {
    static void verify() {
        try {
            boolean stableWithoutCache = keepsSnapshot(false);
            boolean stableWithCache = keepsSnapshot(true);
            if (!stableWithoutCache || stableWithCache) {
                throw new IllegalStateException(
                        "Installed PoseStack caching differs from the audited implementation");
            }
            LogUtils.getLogger().info(
                    "Runtime Memory PoseStack audit: snapshot stable without cache={}, with cache={}",
                    stableWithoutCache, stableWithCache);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot audit installed Embeddium PoseStack caching", exception);
        }
    }

    /**
     * Saves the pose from m_85850_, then calls m_85849_, m_85836_ and m_252880_ with 7.0F. stable
     * means the saved pose still reads 0.0F from m30, so the later calls did not write into it.
     * Caching is switched back off before returning.
     */
    private static boolean keepsSnapshot(boolean enableCaching) throws ReflectiveOperationException {
        PoseStack stack = new PoseStack();
        Method setCaching = stack.getClass()
                .getMethod("embeddium$setCachingEnabled", boolean.class);
        if (enableCaching) {
            setCaching.invoke(stack, true);
        }
        stack.m_85836_();
        PoseStack.Pose saved = stack.m_85850_();
        stack.m_85849_();
        stack.m_85836_();
        stack.m_252880_(7.0F, 0.0F, 0.0F);
        boolean stable = saved.m_252922_().m30() == 0.0F;
        stack.m_85849_();
        if (enableCaching) {
            setCaching.invoke(stack, false);
        }
        return stable;
    }
}
