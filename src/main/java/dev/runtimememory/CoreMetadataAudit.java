/*
 * Checks that three memory-sharing hooks keep the observable behaviour of the structures they
 * touch: palette strategy configurations through PaletteConfigurationPool, zero-bit storage
 * through CommonZeroStorage, and registry holder adapters through RegistryHolderIdMapCache. Each
 * check is gated by its own system property and reaches private members reflectively through the
 * helpers at the end. Each sharing assertion expects identical objects exactly when the matching
 * ENABLED flag is true, while per-container Data and Palette stay distinct either way. Any broken
 * contract throws IllegalStateException from require. verifySectionOwner reads the current client
 * level, so verify must run only once a level is loaded.
 */
package dev.runtimememory;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Lifecycle;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.IdMap;
import net.minecraft.core.IdMapper;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.BitStorage;
import net.minecraft.util.ZeroBitStorage;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.Palette;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerRO;

/** Client-world equivalence checks for palette configuration, zero storage and registry adapter paths. */
public final class CoreMetadataAudit {
    private CoreMetadataAudit() {
    }

    /**
     * Each enabled check runs in order and stops at the first failure; reflective lookup failures
     * are rethrown as IllegalStateException.
     */
    public static void verify() {
        try {
            if (Boolean.getBoolean("runtimememory.auditPaletteConfigurations")) {
                verifyConfigurations();
            }
            if (Boolean.getBoolean("runtimememory.auditZeroStorage")) {
                verifyZeroStorage();
            }
            if (Boolean.getBoolean("runtimememory.auditRegistryHolderAdapters")) {
                verifyRegistryAdapters();
            }
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot audit actual Minecraft core metadata", failure);
        }
    }

    /**
     * Two strategies times 17 requested bit counts (0 through 16) give the 34 selections named in
     * the log line. Each selection is requested twice and compared.
     */
    private static void verifyConfigurations() throws ReflectiveOperationException {
        IdMapper<Object> ids = ids();
        for (PalettedContainer.Strategy strategy : strategies()) {
            Method configuration = method(strategy.getClass(), new String[]{"getConfiguration", "m_183248_"}, IdMap.class, int.class);
            for (int requestedBits = 0; requestedBits <= 16; requestedBits++) {
                Object first = configuration.invoke(strategy, ids, requestedBits);
                Object second = configuration.invoke(strategy, ids, requestedBits);
                // The casts require every configuration object to implement
                // PaletteConfigurationView; otherwise a ClassCastException ends the audit.
                PaletteConfigurationView firstView = (PaletteConfigurationView) first;
                PaletteConfigurationView secondView = (PaletteConfigurationView) second;
                require(firstView.runtimeMemory$paletteFactory() == secondView.runtimeMemory$paletteFactory(),
                        "original factory identity");
                require(firstView.runtimeMemory$paletteBits() == secondView.runtimeMemory$paletteBits(),
                        "original selected bits");
                // With pooling off, two requests must return distinct objects; with pooling on,
                // the same object. Either mismatch fails.
                require((first == second) == PaletteConfigurationPool.ENABLED, "strategy configuration hook/flag");
            }
            // The 0-bit configuration of each strategy is the template for the custom-factory
            // checks.
            verifyFactoryCallbacks(configuration.invoke(strategy, ids, 0), ids);
        }
        long[] counts = PaletteConfigurationPool.statistics();
        // Index 2 of the statistics (logged as factories) may not exceed 16, and index 3 (logged
        // as values) may not exceed 33 * 16 = 528.
        require(counts[2] <= 16 && counts[3] <= 33 * 16, "bounded configuration index");
        LogUtils.getLogger().info("Runtime Memory palette configuration audit passed: two original strategies, 34 selections, factory identity, callback counts, independent Data/Palette; enabled={}, requests={}, hits={}, factories={}, values={}",
                PaletteConfigurationPool.ENABLED, counts[0], counts[1], counts[2], counts[3]);
    }

    /**
     * Rebuilds configurations around two counting proxy factories that compare equal but are
     * distinct objects. This shows the pool keys on factory identity, not equals, and that
     * canonicalizing never calls the factory while each createData calls it once.
     */
    private static void verifyFactoryCallbacks(Object original, IdMapper<Object> ids)
            throws ReflectiveOperationException {
        Object originalFactory = ((PaletteConfigurationView) original).runtimeMemory$paletteFactory();
        Constructor<?> constructor = original.getClass().getDeclaredConstructor(Palette.Factory.class, int.class);
        constructor.setAccessible(true);
        AtomicInteger calls = new AtomicInteger();
        Class<?> resizeType = Class.forName("net.minecraft.world.level.chunk.PaletteResize");
        // Every PaletteResize method returns 0. Object methods use proxy identity, so this
        // callback is never equal to another instance.
        Object resize = Proxy.newProxyInstance(resizeType.getClassLoader(), new Class[]{resizeType},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() != Object.class) {
                        return 0;
                    }
                    return switch (method.getName()) {
                        case "equals" -> proxy == args[0];
                        case "hashCode" -> System.identityHashCode(proxy);
                        case "toString" -> "Runtime Memory metadata audit resize callback";
                        default -> throw new IllegalStateException(method.toString());
                    };
                });
        Object factoryA = countingFactory(originalFactory, calls, ids, resize);
        Object factoryB = countingFactory(originalFactory, calls, ids, resize);
        Object first = constructor.newInstance(factoryA, 0);
        Object equivalent = constructor.newInstance(factoryA, 0);
        Object otherFactory = constructor.newInstance(factoryB, 0);
        // first and equivalent share factoryA and bits 0, so they may collapse to one canonical
        // object only when pooling is enabled.
        Object canonical = PaletteConfigurationPool.canonicalize(first);
        require((canonical == PaletteConfigurationPool.canonicalize(equivalent))
                        == PaletteConfigurationPool.ENABLED,
                "same custom factory identity can share immutable metadata");
        // factoryB equals factoryA and has the same hash, so this passes only if the pool compares
        // factories by identity.
        require(canonical != PaletteConfigurationPool.canonicalize(otherFactory),
                "equal custom factories stay distinct");
        Method create = method(original.getClass(), new String[]{"createData", "m_188091_"},
                IdMap.class, resizeType, int.class);
        Object firstData = create.invoke(canonical, ids, resize, 4096);
        Object secondData = create.invoke(canonical, ids, resize, 4096);
        // The counter is shared by both proxies. Exactly 2 means the three constructions and the
        // canonicalize calls made no factory calls, and each of the two createData calls made one.
        require(calls.get() == 2, "factory callback invoked for every Data");
        require(firstData != secondData, "Data remains owned by each container");
        // fieldOfType takes the first declared Palette-typed field of each Data, so this compares
        // the palettes the two Data objects hold.
        require(fieldOfType(firstData, Palette.class) != fieldOfType(secondData, Palette.class),
                "Palette remains owned by each container");
    }

    /**
     * Object methods are answered so that any two proxies compare equal with hash 0. Every other
     * call first checks its arguments against the audit's bits, id map and resize callback, then
     * counts and forwards to the real factory.
     */
    private static Object countingFactory(Object delegate, AtomicInteger calls, IdMapper<Object> ids,
                                          Object resize) {
        return Proxy.newProxyInstance(Palette.Factory.class.getClassLoader(),
                new Class[]{Palette.Factory.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return switch (method.getName()) {
                            case "equals" -> true;
                            case "hashCode" -> 0;
                            case "toString" -> "Runtime Memory metadata audit factory";
                            default -> throw new IllegalStateException(method.toString());
                        };
                    }
                    require(((Integer) args[0]) == 0 && args[1] == ids && args[2] == resize
                            && args[3] instanceof List<?>, "original factory arguments");
                    calls.incrementAndGet();
                    try {
                        // The delegate's own exception is unwrapped so callers see the factory's
                        // real failure instead of a reflection wrapper.
                        return method.invoke(delegate, args);
                    } catch (InvocationTargetException failure) {
                        throw failure.getCause();
                    }
                });
    }

    /**
     * For each strategy, two fresh single-value containers must hold a storage whose class is
     * exactly ZeroBitStorage. The storage is shared only when the flag is on, while Data and
     * Palette stay per container. The checks then cover writes, packet serialization, codec
     * decoding and the bounds behaviour of common instances.
     */
    private static void verifyZeroStorage() throws ReflectiveOperationException {
        IdMapper<Object> ids = ids();
        for (PalettedContainer.Strategy strategy : strategies()) {
            PalettedContainer<Object> first = new PalettedContainer<>(ids, ids.m_7942_(0), strategy);
            PalettedContainer<Object> second = new PalettedContainer<>(ids, ids.m_7942_(0), strategy);
            Object firstData = data(first);
            Object secondData = data(second);
            BitStorage storage = (BitStorage) fieldOfType(firstData, BitStorage.class);
            BitStorage otherStorage = (BitStorage) fieldOfType(secondData, BitStorage.class);
            require(storage.getClass() == ZeroBitStorage.class, "original concrete zero storage");
            require((storage == otherStorage) == CommonZeroStorage.ENABLED, "configuration NEW redirect/flag");
            if (CommonZeroStorage.ENABLED) {
                require(storage == CommonZeroStorage.forSize(storage.m_13521_()),
                        "configuration uses common storage");
            }
            require(firstData != secondData
                            && fieldOfType(firstData, Palette.class) != fieldOfType(secondData, Palette.class),
                    "zero sharing retains distinct Data and Palette");
            // Writing entry 1 into the first container must not reach the second. Each container
            // must keep its own answer at the origin even when both started on one shared storage.
            first.m_156470_(0, 0, 0, ids.m_7942_(1));
            require(first.m_63087_(0, 0, 0) == ids.m_7942_(1)
                            && second.m_63087_(0, 0, 0) == ids.m_7942_(0),
                    "owner resize changes only the intended container");
            // The first container's old storage object, possibly the common one, must still read 0
            // and still return itself after the write.
            require(storage.m_13514_(0) == 0 && storage.m_199833_() == storage,
                    "shared zero storage remains immutable");
            // The first container is written into the buffer and read back into the second; the
            // finally block releases the heap buffer even when a check fails.
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            try {
                first.m_63135_(buffer);
                second.m_63118_(buffer);
                require(second.m_63087_(0, 0, 0) == first.m_63087_(0, 0, 0), "actual packet round trip");
            } finally {
                buffer.release();
            }

            // The packed data holds a one-entry palette and no storage, so decoding takes the
            // zero-storage path, like the constructor checks above.
            PalettedContainerRO.PackedData<Object> packed =
                    new PalettedContainerRO.PackedData<>(List.of(ids.m_7942_(0)), Optional.empty());
            Method unpack = method(PalettedContainer.class, new String[]{"unpack", "m_188067_"},
                    IdMap.class, PalettedContainer.Strategy.class, PalettedContainerRO.PackedData.class);
            PalettedContainer<?> decodedA = unpack(unpack, ids, strategy, packed);
            PalettedContainer<?> decodedB = unpack(unpack, ids, strategy, packed);
            BitStorage decodedStorage = (BitStorage) fieldOfType(data(decodedA), BitStorage.class);
            // == groups left to right, so this reads as (same storage) == ENABLED: shared exactly
            // when the flag is on.
            require(decodedStorage == fieldOfType(data(decodedB), BitStorage.class)
                            == CommonZeroStorage.ENABLED,
                    "CODEC NEW redirect/flag");
            if (CommonZeroStorage.ENABLED) {
                require(decodedStorage == CommonZeroStorage.forSize(storage.m_13521_()),
                        "CODEC and constructors use the same common storage");
            }
        }

        // For sizes 64 and 4096, the common instance must match a freshly built reference for 4
        // indices times 3 values. outcome compares each return value or each exception class and
        // message, so -1 and size must fail the same way.
        for (int size : new int[]{64, 4096}) {
            ZeroBitStorage actual = CommonZeroStorage.forSize(size);
            ZeroBitStorage reference = new ZeroBitStorage(size);
            for (int index : new int[]{-1, 0, size - 1, size}) {
                for (int value : new int[]{-1, 0, 1}) {
                    require(outcome(actual, index, value).equals(outcome(reference, index, value)),
                            "original zero storage bounds/value validation");
                }
            }
        }
        // Sizes without a common instance must allocate anew on every call; each result's m_13521_
        // must equal the requested size, including -1 and 0.
        for (int size : new int[]{-1, 0, 1, 65, 4097}) {
            ZeroBitStorage first = CommonZeroStorage.forSize(size);
            require(first != CommonZeroStorage.forSize(size) && first.m_13521_() == size,
                    "unknown size retains original allocation and accepted size");
        }
        LogUtils.getLogger().info("Runtime Memory zero storage audit passed: sizes 64/4096, two constructors/CODECs, owner resize, packet round trip, original validation, unknown sizes; enabled={}",
                CommonZeroStorage.ENABLED);
    }

    /**
     * The string form lets a normal return and a thrown RuntimeException be compared with one
     * equals, e.g. "value:0" against an exception's class name and message.
     */
    private static String outcome(ZeroBitStorage storage, int index, int value) {
        try {
            return "value:" + storage.m_13516_(index, value);
        } catch (RuntimeException failure) {
            return failure.getClass().getName() + ":" + failure.getMessage();
        }
    }

    /**
     * The method is static, hence the null receiver. A DataResult that holds an error has an empty
     * result, so orElseThrow fails the audit.
     */
    private static PalettedContainer<?> unpack(Method method, IdMapper<Object> ids,
                                               PalettedContainer.Strategy strategy,
                                               PalettedContainerRO.PackedData<Object> packed)
            throws ReflectiveOperationException {
        DataResult<?> result = (DataResult<?>) method.invoke(null, ids, strategy, packed);
        return (PalettedContainer<?>) result.result().orElseThrow();
    }

    /**
     * A private MappedRegistry checks that the cached adapter stays a live view: it sees later
     * registrations, keeps ids and holders after m_203521_, iterates over both entries and returns
     * null out of range. The checks also cover a replacement registry with the same key and a
     * subclass that overrides the adapter method.
     */
    private static void verifyRegistryAdapters() throws ReflectiveOperationException {
        ResourceKey<Registry<Object>> key = ResourceKey.m_135788_(
                new ResourceLocation("runtime_memory", "metadata_audit"));
        MappedRegistry<Object> registry = new MappedRegistry<>(key, Lifecycle.stable(), false);
        Object first = Registry.m_122965_(registry,
                new ResourceLocation("runtime_memory", "first"), new Object());
        IdMap<Holder<Object>> adapter = registry.m_206115_();
        // The registry must still build a new adapter on every direct call; only canonicalize may
        // share.
        require(adapter != registry.m_206115_(), "direct registry calls retain original adapter allocation");
        adapter = cachedAdapter(registry, adapter);
        // Read as (same adapter) == ENABLED: a second canonicalize with a freshly built adapter
        // returns the first one exactly when caching is on.
        require(adapter == cachedAdapter(registry, registry.m_206115_())
                        == RegistryHolderIdMapCache.ENABLED,
                "same owner cache/flag");
        verifyAdapter(registry, adapter, first, 0);

        Object second = Registry.m_122965_(registry,
                new ResourceLocation("runtime_memory", "second"), new Object());
        verifyAdapter(registry, adapter, second, 1);
        // The adapter was cached when only one entry existed, so a count of 2 shows it reads the
        // registry live instead of a snapshot.
        require(adapter.m_13562_() == 2, "cached adapter remains a live view after registration");
        registry.m_203521_();
        verifyAdapter(registry, adapter, first, 0);
        int iterated = 0;
        for (Holder<Object> ignored : adapter) {
            iterated++;
        }
        require(iterated == 2 && adapter.m_7942_(-1) == null && adapter.m_7942_(2) == null,
                "iteration and out-of-range holder lookup");

        MappedRegistry<Object> replacement = new MappedRegistry<>(key, Lifecycle.stable(), false);
        Object replacementValue = Registry.m_122965_(replacement,
                new ResourceLocation("runtime_memory", "first"), new Object());
        IdMap<Holder<Object>> replacementAdapter =
                cachedAdapter(replacement, replacement.m_206115_());
        // A replacement registry with the same key must get its own adapter; the old adapter still
        // counts 2 and the new one counts 1.
        require(replacementAdapter != adapter
                        && adapter.m_13562_() == 2 && replacementAdapter.m_13562_() == 1,
                "same-key replacement has separate owner and preserves old live view");
        verifyAdapter(replacement, replacementAdapter, replacementValue, 0);

        OverriddenRegistry overridden = new OverriddenRegistry(key);
        IdMap<Holder<Object>> firstAdapter = cachedAdapter(overridden, overridden.m_206115_());
        IdMap<Holder<Object>> secondAdapter = cachedAdapter(overridden, overridden.m_206115_());
        // Even when caching is enabled, this subclass must get a fresh adapter each time, and both
        // calls must have reached its override.
        require(firstAdapter != secondAdapter && overridden.calls == 2,
                "custom override/super dispatch retains original adapter identity");
        verifySectionOwner();

        long[] counts = RegistryHolderIdMapCache.statistics();
        // At most 64 entries may be recorded in index 2 (logged as entries) after all of these
        // registrations.
        require(counts[2] <= 64, "bounded registry adapter index");
        LogUtils.getLogger().info("Runtime Memory registry adapter audit passed: actual section IdMap identity, live registration, getId/byId/iterator, freeze, same-key owner replacement, custom override; enabled={}, requests={}, hits={}, entries={}",
                RegistryHolderIdMapCache.ENABLED, counts[0], counts[1], counts[2]);
    }

    @SuppressWarnings("unchecked")
    private static <T> IdMap<Holder<T>> cachedAdapter(Registry<T> owner, IdMap<Holder<T>> original) {
        return (IdMap<Holder<T>>) RegistryHolderIdMapCache.canonicalize(owner, original);
    }

    /**
     * Builds sections from the live level's biome registry and checks that their biome containers
     * hold the cached adapter of that exact registry. A same-key replacement holding one copied
     * biome must get a separate adapter with its own count.
     */
    private static void verifySectionOwner() throws ReflectiveOperationException {
        Registry<Biome> actual = Minecraft.m_91087_().f_91073_.m_9598_()
                .m_175515_(Registries.f_256952_);
        Object first = sectionIds(new LevelChunkSection(actual));
        Object second = sectionIds(new LevelChunkSection(actual));
        // Read as (same IdMap) == ENABLED, checked on two sections built from one registry.
        require(first == second == RegistryHolderIdMapCache.ENABLED,
                "actual LevelChunkSection constructor hook/flag");
        if (RegistryHolderIdMapCache.ENABLED) {
            require(first == cachedAdapter(actual, actual.m_206115_()),
                    "section holds the cached adapter for its exact registry owner");
        }

        MappedRegistry<Biome> replacement = new MappedRegistry<>(Registries.f_256952_,
                Lifecycle.stable(), false);
        Registry.m_194579_(replacement, Biomes.f_48202_,
                actual.m_123013_(Biomes.f_48202_));
        Object replaced = sectionIds(new LevelChunkSection(replacement));
        require(replaced != first, "same-key biome registry replacement has its own section adapter");
        // The first adapter must report the full live registry's count and the replacement must
        // report 1, so neither view leaks into the other.
        require(((IdMap<?>) first).m_13562_() == actual.m_13562_()
                        && ((IdMap<?>) replaced).m_13562_() == 1,
                "old and replacement section adapters retain separate live views");
    }

    /**
     * Reads the section's biome container and returns its first declared IdMap-typed field.
     */
    private static Object sectionIds(LevelChunkSection section) throws ReflectiveOperationException {
        Method biomes = method(LevelChunkSection.class, new String[]{"getBiomes", "m_187996_"});
        return fieldOfType(biomes.invoke(section), IdMap.class);
    }

    /**
     * The registry's own holder for id must round-trip through the adapter both ways and carry the
     * registered value, which shows the adapter delegates to this registry.
     */
    private static void verifyAdapter(MappedRegistry<Object> registry, IdMap<Holder<Object>> adapter,
                                      Object value, int id) {
        Holder<Object> holder = registry.m_203300_(id).orElseThrow();
        require(adapter.m_7942_(id) == holder && adapter.m_7447_(holder) == id
                        && holder.m_203334_() == value,
                "adapter delegates to the same registry owner");
    }

    /**
     * The counter records each call to the overridden adapter method, so the audit can show that
     * the cache still dispatched through the override.
     */
    private static final class OverriddenRegistry extends MappedRegistry<Object> {
        private int calls;

        private OverriddenRegistry(ResourceKey<Registry<Object>> key) {
            super(key, Lifecycle.stable(), false);
        }

        @Override
        public IdMap<Holder<Object>> m_206115_() {
            calls++;
            return super.m_206115_();
        }
    }

    /**
     * 400 distinct objects fill the map, and the capacity hint of 512 is passed to the
     * constructor. The strategy checks look up entries 0 and 1.
     */
    private static IdMapper<Object> ids() {
        IdMapper<Object> ids = new IdMapper<>(512);
        for (int i = 0; i < 400; i++) {
            ids.m_122667_(new Object());
        }
        return ids;
    }

    private static PalettedContainer.Strategy[] strategies() throws ReflectiveOperationException {
        return new PalettedContainer.Strategy[]{
                strategy("SECTION_STATES", "f_188137_"),
                strategy("SECTION_BIOMES", "f_188138_")};
    }

    /**
     * Tries the official field name first and falls back to the SRG name when it is absent.
     */
    private static PalettedContainer.Strategy strategy(String official, String srg)
            throws ReflectiveOperationException {
        Field field;
        try {
            field = PalettedContainer.Strategy.class.getDeclaredField(official);
        } catch (NoSuchFieldException absent) {
            field = PalettedContainer.Strategy.class.getDeclaredField(srg);
        }
        field.setAccessible(true);
        return (PalettedContainer.Strategy) field.get(null);
    }

    /**
     * Data is matched by its binary class name instead of a class literal. The first field of that
     * type is returned, and a missing one is reported as NoSuchFieldException.
     */
    private static Object data(PalettedContainer<?> container) throws ReflectiveOperationException {
        for (Field field : PalettedContainer.class.getDeclaredFields()) {
            if (field.getType().getName().equals("net.minecraft.world.level.chunk.PalettedContainer$Data")) {
                field.setAccessible(true);
                return field.get(container);
            }
        }
        throw new NoSuchFieldException("PalettedContainer.Data");
    }

    /**
     * Searches only fields declared on the object's own class, not superclasses. It returns the
     * first whose type is assignable to the requested type, in the order getDeclaredFields returns
     * them.
     */
    private static Object fieldOfType(Object owner, Class<?> type) throws ReflectiveOperationException {
        for (Field field : owner.getClass().getDeclaredFields()) {
            if (type.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return field.get(owner);
            }
        }
        throw new NoSuchFieldException(owner.getClass().getName() + "." + type.getName());
    }

    /**
     * Returns the first name that resolves with the exact parameter types. If none resolve, the
     * error names only the first candidate.
     */
    private static Method method(Class<?> owner, String[] names, Class<?>... parameters)
            throws NoSuchMethodException {
        for (String name : names) {
            try {
                Method method = owner.getDeclaredMethod(name, parameters);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                // Development names are accepted beside production SRG names.
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + names[0]);
    }

    /**
     * Every contract failure uses this one prefix and carries the short contract name passed by
     * the caller.
     */
    private static void require(boolean condition, String contract) {
        if (!condition) {
            throw new IllegalStateException("Core metadata audit failed: " + contract);
        }
    }
}
