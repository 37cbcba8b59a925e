/*
 * Checks once per process, through reflection on JEI's TypedItemStack, that create stores data
 * independent of its input and that createItemStackUncached returns a fresh stack on each call.
 * Stack sizes 1 and 2 are each tested by verifyCount, which throws on the first mismatch. A
 * missing class or method becomes an IllegalStateException.
 */
package dev.runtimememory;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** One-shot proof that JEI creates and exposes independent item snapshots. */
final class JeiSnapshotAudit {
    private static final AtomicBoolean VERIFIED = new AtomicBoolean();

    private JeiSnapshotAudit() {
    }

    static void verify(ItemStack original) {
        // Emptiness is checked first, so an empty stack returns without using the one-shot flag;
        // the flag is set before the checks, so a failed audit is not retried.
        if (original.m_41619_() || !VERIFIED.compareAndSet(false, true)) {
            return;
        }
        try {
            Class<?> typedStack = Class.forName(
                    "mezz.jei.common.ingredients.itemStacks.TypedItemStack");
            Method create = typedStack.getMethod("create", ItemStack.class);
            // getDeclaredMethod with setAccessible allows the call whatever the method's access
            // level.
            Method copy = typedStack.getDeclaredMethod("createItemStackUncached");
            copy.setAccessible(true);
            verifyCount(original, 1, create, copy);
            verifyCount(original, 2, create, copy);
            LogUtils.getLogger().info("Runtime Memory verified JEI factory isolation: counts=1,2");
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot audit JEI factory snapshot isolation", error);
        }
    }

    private static void verifyCount(ItemStack original, int count, Method create, Method copy)
            throws ReflectiveOperationException {
        ItemStack input = original.m_41777_();
        input.m_41764_(count);
        input.m_41784_().m_128359_("runtime_memory:factory_audit", "before");
        // The expected value is the input's serializeNBT with the given count and the tag text
        // before, taken just before create.
        CompoundTag expected = input.serializeNBT();

        Object typed = create.invoke(null, input);
        // The input is changed after create (new tag text, count+1); the exposed stack must still
        // match expected, so the stored data cannot be shared with the input.
        input.m_41784_().m_128359_("runtime_memory:factory_audit", "changed source");
        input.m_41764_(count + 1);

        ItemStack exposed = (ItemStack) copy.invoke(typed);
        if (!expected.equals(exposed.serializeNBT())) {
            throw new IllegalStateException("JEI factory retained mutable input data, count=" + count);
        }
        // The returned stack is then changed (count+2); a second call must still match expected,
        // so each call must hand out a separate stack.
        exposed.m_41784_().m_128359_("runtime_memory:factory_audit", "changed result");
        exposed.m_41764_(count + 2);
        ItemStack second = (ItemStack) copy.invoke(typed);
        if (!expected.equals(second.serializeNBT())) {
            throw new IllegalStateException("JEI factory exposed its storage snapshot, count=" + count);
        }
    }
}
