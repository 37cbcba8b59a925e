// Stand-in for JEI's mezz.jei.api.ingredients.ITypedIngredient, written from the runtime_memory mod's calls
// (TypedItemStack.create returns it).
package mezz.jei.api.ingredients;

/**
 * Only getIngredient here; JEI's interface also declares getType.
 */
public interface ITypedIngredient<T> {
    T getIngredient();
}
