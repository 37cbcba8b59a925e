// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.PalettedContainer, written from the runtime_memory mod's
// calls (CoreMetadataAudit, the palette mixins' target shapes).
package net.minecraft.world.level.chunk;

import java.util.List;

import com.mojang.serialization.DataResult;

import net.minecraft.core.IdMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.BitStorage;
import net.minecraft.util.SimpleBitStorage;
import net.minecraft.util.ThreadingDetector;
import net.minecraft.util.ZeroBitStorage;

/** A 16^3 (states) or 4^3 (biomes) grid of values: a palette plus packed palette ids. */
public class PalettedContainer<T> implements PaletteResize<T>, PalettedContainerRO<T> {
    private final IdMap<T> registry;
    private final Strategy strategy;
    private volatile Data<T> data;
    private final ThreadingDetector threadingDetector = new ThreadingDetector("PalettedContainer");

    public PalettedContainer(IdMap<T> registry, T value, Strategy strategy) {
        this.registry = registry;
        this.strategy = strategy;
        this.data = createOrReuseData(null, 0);
        this.data.palette.idFor(value);
    }

    private PalettedContainer(IdMap<T> registry, Strategy strategy, Configuration<T> configuration,
                              BitStorage storage, List<T> values) {
        this.registry = registry;
        this.strategy = strategy;
        this.data = new Data<>(configuration, storage,
                configuration.f_188085_().m_188026_(configuration.f_188086_(), registry, this, values));
    }

    private Data<T> createOrReuseData(Data<T> previous, int bits) {
        Configuration<T> configuration = strategy.m_183248_(registry, bits);
        return previous != null && configuration.equals(previous.configuration)
                ? previous : configuration.m_188091_(registry, this, strategy.size());
    }

    @Override
    public int onResize(int bits, T value) {
        Data<T> previous = data;
        Data<T> resized = createOrReuseData(previous, bits);
        resized.copyFrom(previous.palette, previous.storage);
        data = resized;
        return resized.palette.idFor(value);
    }

    @Override
    public T m_63087_(int x, int y, int z) {
        Data<T> current = data;
        return current.palette.valueFor(current.storage.m_13514_(strategy.getIndex(x, y, z)));
    }

    /** set */
    public void m_156470_(int x, int y, int z, T value) {
        getAndSet(x, y, z, value);
    }

    /** Sets the value under the threading detector and returns the previous one. */
    public T getAndSet(int x, int y, int z, T value) {
        threadingDetector.m_199416_();
        try {
            // idFor may resize, replacing data.
            int id = data.palette.idFor(value);
            Data<T> current = data;
            return current.palette.valueFor(current.storage.m_13516_(strategy.getIndex(x, y, z), id));
        } finally {
            threadingDetector.m_199422_();
        }
    }

    /** read: bits, palette, then the raw longs, as m_63135_ wrote them. */
    public void m_63118_(FriendlyByteBuf buffer) {
        threadingDetector.m_199416_();
        try {
            Data<T> read = createOrReuseData(data, buffer.readByte());
            read.palette.read(buffer);
            buffer.readLongArray(read.storage.getRaw());
            data = read;
        } finally {
            threadingDetector.m_199422_();
        }
    }

    @Override
    public void m_63135_(FriendlyByteBuf buffer) {
        threadingDetector.m_199416_();
        try {
            Data<T> current = data;
            buffer.writeByte(current.storage.getBits());
            current.palette.write(buffer);
            buffer.writeLongArray(current.storage.getRaw());
        } finally {
            threadingDetector.m_199422_();
        }
    }

    /**
     * unpack: the storage holds indices into paletteEntries, packed with the fewest bits that count them. They are
     * repacked for the strategy's configuration (as global ids when it is the global palette).
     */
    private static <T> DataResult<PalettedContainer<T>> m_188067_(IdMap<T> registry, Strategy strategy,
                                                                 PalettedContainerRO.PackedData<T> packed) {
        List<T> entries = packed.paletteEntries();
        int size = strategy.size();
        // The game packs a non-global palette's indices with the configuration's bits (at least 4
        // for block states), but here they are read with the fewest bits for the entry count (1
        // for two entries) and then repacked.
        int bits = Strategy.bitsFor(entries.size());
        Configuration<T> configuration = strategy.m_183248_(registry, bits);
        boolean global = configuration.f_188085_() == Strategy.GLOBAL_PALETTE_FACTORY;
        BitStorage storage;
        if (bits == 0) {
            storage = new ZeroBitStorage(size);
        } else {
            if (packed.storage().isEmpty()) {
                return DataResult.error(() -> "Missing values for non-zero storage");
            }
            try {
                SimpleBitStorage indices = new SimpleBitStorage(bits, size, packed.storage().get().toArray());
                SimpleBitStorage repacked = new SimpleBitStorage(configuration.f_188086_(), size);
                for (int i = 0; i < size; i++) {
                    int index = indices.m_13514_(i);
                    repacked.set(i, global ? registry.m_7447_(entries.get(index)) : index);
                }
                storage = repacked;
            } catch (RuntimeException invalid) {
                return DataResult.error(() -> "Failed to read PalettedContainer: " + invalid.getMessage());
            }
        }
        return DataResult.success(new PalettedContainer<>(registry, strategy, configuration, storage, global ? List.of() : entries));
    }

    /** How a number of requested bits maps to a palette kind and the bits it stores with. */
    public abstract static class Strategy {
        static final Palette.Factory SINGLE_VALUE_PALETTE_FACTORY = SingleValuePalette::create;
        static final Palette.Factory LINEAR_PALETTE_FACTORY = LinearPalette::create;
        static final Palette.Factory GLOBAL_PALETTE_FACTORY = GlobalPalette::create;

        /** SECTION_STATES: 16^3; one value, linear (4 bits at least) up to 256 values, then global ids. */
        public static final Strategy f_188137_ = new Strategy(4) {
            @Override
            public <A> Configuration<A> m_183248_(IdMap<A> ids, int bits) {
                // The game gives 5 to 8 bits a hash map palette; here they get a linear palette
                // too, which searches its values one by one.
                return bits == 0 ? new Configuration<>(SINGLE_VALUE_PALETTE_FACTORY, bits)
                        : bits <= 8 ? new Configuration<>(LINEAR_PALETTE_FACTORY, Math.max(4, bits))
                        : new Configuration<>(GLOBAL_PALETTE_FACTORY, bitsFor(ids.m_13562_()));
            }
        };

        /** SECTION_BIOMES: 4^3; one value, linear up to 8 values, then global ids. */
        public static final Strategy f_188138_ = new Strategy(2) {
            @Override
            public <A> Configuration<A> m_183248_(IdMap<A> ids, int bits) {
                return bits == 0 ? new Configuration<>(SINGLE_VALUE_PALETTE_FACTORY, bits)
                        : bits <= 3 ? new Configuration<>(LINEAR_PALETTE_FACTORY, bits)
                        : new Configuration<>(GLOBAL_PALETTE_FACTORY, bitsFor(ids.m_13562_()));
            }
        };

        private final int sizeBits;

        Strategy(int sizeBits) {
            this.sizeBits = sizeBits;
        }

        public int size() {
            return 1 << sizeBits * 3;
        }

        public int getIndex(int x, int y, int z) {
            return (y << sizeBits | z) << sizeBits | x;
        }

        /** getConfiguration: a new configuration for the requested bits. */
        public abstract <A> Configuration<A> m_183248_(IdMap<A> ids, int bits);

        /** Bits needed to tell count values apart (0 for one value). */
        static int bitsFor(int count) {
            return count <= 1 ? 0 : 32 - Integer.numberOfLeadingZeros(count - 1);
        }
    }

    /** A palette factory and the bits its storage uses. */
    record Configuration<T>(Palette.Factory f_188085_, int f_188086_) {
        /** createData: a fresh palette from the factory and storage of the configured bits. */
        public Data<T> m_188091_(IdMap<T> ids, PaletteResize<T> resize, int size) {
            BitStorage storage = f_188086_ == 0 ? new ZeroBitStorage(size) : new SimpleBitStorage(f_188086_, size);
            Palette<T> palette = f_188085_.m_188026_(f_188086_, ids, resize, List.of());
            return new Data<>(this, storage, palette);
        }
    }

    /** One container's palette and storage, with the configuration that made them. */
    record Data<T>(Configuration<T> configuration, BitStorage storage, Palette<T> palette) {
        void copyFrom(Palette<T> previousPalette, BitStorage previousStorage) {
            for (int i = 0; i < previousStorage.m_13521_(); i++) {
                storage.set(i, palette.idFor(previousPalette.valueFor(previousStorage.m_13514_(i))));
            }
        }
    }
}
