package dev.runtimememory;

/**
 * Exposes the palette factory and bit width of a palette configuration to
 * {@link PaletteConfigurationPool}.
 */
public interface PaletteConfigurationView {
    Object runtimeMemory$paletteFactory();

    /**
     * Values outside 0 to 32, or a null factory, leave the configuration unpooled.
     */
    int runtimeMemory$paletteBits();
}
