// Stand-in for JEI's mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipe, written from the runtime_memory
// mod's GrindstoneRecipeMixin: one grindstone display recipe with its top inputs, bottom inputs and outputs.
package mezz.jei.library.plugins.vanilla.grindstone;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class GrindstoneRecipe {
    private final List<ItemStack> topInputs;
    private final List<ItemStack> bottomInputs;
    private final List<ItemStack> outputs;

    public GrindstoneRecipe(List<ItemStack> topInputs, List<ItemStack> bottomInputs, List<ItemStack> outputs) {
        this.topInputs = topInputs;
        this.bottomInputs = bottomInputs;
        this.outputs = outputs;
    }

    public List<ItemStack> getTopInputs() {
        return topInputs;
    }

    public List<ItemStack> getBottomInputs() {
        return bottomInputs;
    }

    public List<ItemStack> getOutputs() {
        return outputs;
    }
}
