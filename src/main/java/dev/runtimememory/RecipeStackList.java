/*
 * Wraps a list of item stacks as a fixed-size, random-access list of snapshots taken once at
 * construction with m_41777_. Any snapshot whose m_41783_ result is non-null has its private tag
 * field replaced by the value StoredTagPool.copyForStorage returns. get never hands out a stored
 * snapshot itself, only m_41777_ of it. copyOf is the entry point that decides whether wrapping
 * happens at all. When runtimememory.audit is set, construction also checks each element and logs
 * the totals.
 */
package dev.runtimememory;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

/**
 * Stores copied display stacks whose private NBT field holds a tag from {@link StoredTagPool}.
 * Each read returns a fresh copy of the stored snapshot.
 */
public final class RecipeStackList extends AbstractList<ItemStack> implements RandomAccess {
  private static final Logger LOGGER = LogUtils.getLogger();
  private static final Field STACK_TAG = ObfuscationReflectionHelper.findField(ItemStack.class, "f_41590_");
  /**
   * Read once at class load, so setting the property later has no effect.
   */
  private static final boolean AUDIT = Boolean.getBoolean("runtimememory.audit");
  private final ItemStack[] snapshots;

  private RecipeStackList(List<ItemStack> source) {
    snapshots = new ItemStack[source.size()];
    int tagged = 0;
    int capabilities = 0;
    for (int i = 0; i < snapshots.length; i++) {
      ItemStack original = source.get(i);
      ItemStack snapshot = original.m_41777_();
      // Only snapshots with a non-null m_41783_ result go through the pool and count as tagged.
      if (snapshot.m_41783_() != null) {
        sharePrivateTag(snapshot);
        tagged++;
      }
      snapshots[i] = snapshot;
      if (AUDIT) {
        JeiSnapshotAudit.verify(original);
        // verifyIsolation reads snapshots[i] through get, so it must run after the store above.
        verifyIsolation(original, i);
        // Counts originals whose serialized form carries a "ForgeCaps" key.
        if (original.serializeNBT().m_128441_("ForgeCaps")) {
          capabilities++;
        }
      }
    }
    if (AUDIT) {
      LOGGER.info("Runtime Memory verified recipe list: size={}, tagged={}, capabilities={}",
          snapshots.length, tagged, capabilities);
    }
  }

  public static List<ItemStack> copyOf(List<ItemStack> source) {
    // Only the exact string "false" returns the caller's list unwrapped; an absent or other value
    // keeps wrapping.
    if ("false".equals(System.getProperty("runtimememory.compactGrindstone"))) return source;
    return source.isEmpty() ? List.of() : new RecipeStackList(source);
  }

  private static void sharePrivateTag(ItemStack snapshot) {
    try {
      STACK_TAG.set(snapshot, StoredTagPool.copyForStorage(snapshot.m_41783_()));
    } catch (IllegalAccessException error) {
      // The reflective failure becomes unchecked and aborts the whole list construction.
      throw new IllegalStateException("Cannot store the private recipe NBT snapshot", error);
    }
  }

  @Override public ItemStack get(int index) { return snapshots[index].m_41777_(); }
  @Override public int size() { return snapshots.length; }

  /**
   * Compares serialized data first, then alters the exposed copy's count and tag and requires that
   * neither the original nor a fresh get reflects the change.
   */
  private void verifyIsolation(ItemStack original, int index) {
    CompoundTag expected = original.serializeNBT();
    ItemStack exposed = get(index);
    if (!expected.equals(exposed.serializeNBT())) {
      throw new IllegalStateException("Recipe snapshot changed serialized item data");
    }
    if (original.m_41619_()) return;
    // Picks a count that differs from the original: a count of 1 becomes 2, any other count
    // becomes 1.
    exposed.m_41764_(original.m_41613_() == 1 ? 2 : 1);
    exposed.m_41784_().m_128359_("runtime_memory:audit", "modified copy");
    if (expected.equals(original.serializeNBT())
        && expected.equals(get(index).serializeNBT())) {
      return;
    }
    throw new IllegalStateException("Recipe snapshot leaked mutable item data");
  }
}
