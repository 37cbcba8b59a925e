/*
 * Checks the game's climate interval and parameter-list behavior against rules that change with
 * ClimateParameterPool.ENABLED. verify first checks the interval factory's sharing, its
 * quantization and its rejection of reversed bounds, then checks ParameterPoint field retention
 * and the interval codec. It then builds a 64-entry list and requires two lookup methods to agree
 * on 2000 seeded random targets. Next it walks the list's tree by reflection to count intervals
 * and, when pooling is on, to confirm that equal intervals are one instance. Pool statistics taken
 * before and after require the node counter to move and the pool to stay within LIMIT.
 */
package dev.runtimememory;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.world.level.biome.Climate;

/** Evaluates Mojang's real RTree implementation against a linear scanner. */
public final class ClimateParameterAudit {
    private ClimateParameterAudit() {}

    public static void verify() {
        try {
            // Two separate factory calls with identical floats; whether they share an instance is
            // the first pooling check.
            Climate.Parameter first = Climate.Parameter.m_186822_(-0.1234F, 0.5678F);
            Climate.Parameter second = Climate.Parameter.m_186822_(-0.1234F, 0.5678F);
            // Parsed as (first == second) == ENABLED: the two must be the same object when pooling
            // is on and distinct objects when it is off.
            require(first == second == ClimateParameterPool.ENABLED, "factory sharing flag");
            // Built with the same long bounds through the constructor, bypassing the factory.
            Climate.Parameter direct = new Climate.Parameter(first.f_186813_(), first.f_186814_());
            // Spanning with null must return the receiver itself.
            require(direct.m_186836_(null) == direct, "span(null) identity");
            // The factory's stored bounds must equal Climate.m_186779_ applied to each float
            // input.
            require(first.f_186813_() == Climate.m_186779_(-0.1234F)
                    && first.f_186814_() == Climate.m_186779_(0.5678F), "original quantization");
            boolean invalidRejected = false;
            // Reversed bounds (min 1.0 above max -1.0) must throw IllegalArgumentException; any
            // other unchecked exception escapes verify as it is.
            try {
                Climate.Parameter.m_186822_(1.0F, -1.0F);
            } catch (IllegalArgumentException expected) {
                invalidRejected = true;
            }
            require(invalidRejected, "original invalid interval validation");
            verifyRetainedPointFields();
            verifyCodec(first);

            // Index 2 of statistics is the node counter, read before the list below is built.
            long beforeNodes = ClimateParameterPool.statistics()[2];
            List<Pair<Climate.ParameterPoint, Integer>> values = new ArrayList<>();
            for (int i = 0; i < 64; i++) {
                // Centers run from -320000 for i = 0 to 310000 for i = 63; each first-dimension
                // interval spans center ±500, leaving 9000-wide gaps, while the other five
                // dimensions and the offset are zero and the value is the index.
                long center = (long) (i - 32) * 10_000L;
                values.add(Pair.of(new Climate.ParameterPoint(
                        new Climate.Parameter(center - 500L, center + 500L),
                        new Climate.Parameter(0L, 0L), new Climate.Parameter(0L, 0L),
                        new Climate.Parameter(0L, 0L), new Climate.Parameter(0L, 0L),
                        new Climate.Parameter(0L, 0L), 0L), i));
            }
            Climate.ParameterList<Integer> list = new Climate.ParameterList<>(values);
            Random random = new Random(20_261_023L);
            for (int i = 0; i < 2_000; i++) {
                // 2 * nextInt(500000) - 500001 is always odd and ranges from -500001 to 499997, so
                // targets never land on the even interval bounds and can fall past either end of
                // the list; the other five coordinates lie in 0 to 999.
                Climate.TargetPoint target = new Climate.TargetPoint(
                        2L * random.nextInt(500_000) - 500_001L, random.nextInt(1_000),
                        random.nextInt(1_000), random.nextInt(1_000), random.nextInt(1_000),
                        random.nextInt(1_000));
                // The two lookup methods must return equal values for every target.
                require(list.m_204252_(target).equals(list.m_204254_(target)), "RTree/brute-force result");
            }
            // The count includes repeated intervals, because each array slot is counted once.
            int intervals = inspectTree(list);
            long[] counts = ClimateParameterPool.statistics();
            // The node counter only has to grow when pooling is on, since compactNode does nothing
            // while disabled.
            require(!ClimateParameterPool.ENABLED || counts[2] > beforeNodes, "RTree constructor hook activated");
            // Index 3 is the pool size, which must stay within the pool's LIMIT.
            require(counts[3] <= ClimateParameterPool.LIMIT, "bounded index");
            LogUtils.getLogger().info("Runtime Memory climate audit: 2000 actual RTree searches, 6 retained point fields, CODEC valid/invalid/signed-zero checks passed; intervals={}, enabled={}, requests={}, reused={}, nodes={}, pool={}",
                    intervals, ClimateParameterPool.ENABLED, counts[0], counts[1], counts[2], counts[3]);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot audit actual climate RTree", failure);
        }
    }

    /**
     * Six distinct but equal intervals go into a point with an extreme offset, to see what the
     * point keeps.
     */
    private static void verifyRetainedPointFields() {
        Climate.Parameter[] supplied = new Climate.Parameter[6];
        for (int i = 0; i < supplied.length; i++) {
            supplied[i] = new Climate.Parameter(-65_432L, 98_765L);
        }
        Climate.ParameterPoint point = new Climate.ParameterPoint(supplied[0], supplied[1], supplied[2],
                supplied[3], supplied[4], supplied[5], Long.MIN_VALUE);
        Climate.Parameter[] retained = {point.f_186863_(), point.f_186864_(), point.f_186865_(),
                point.f_186866_(), point.f_186867_(), point.f_186868_()};
        for (int i = 0; i < retained.length; i++) {
            require(retained[i].f_186813_() == -65_432L && retained[i].f_186814_() == 98_765L,
                    "point preserves long bounds");
            // Field 0 is trivially itself; each later field must be that same object only when
            // pooling is on, so the point stores canonical instances.
            require((retained[i] == retained[0]) == (i == 0 || ClimateParameterPool.ENABLED),
                    "point field sharing flag");
            // The caller's array still holds six distinct objects, so sharing affects only what
            // the point keeps.
            if (i > 0) require(supplied[i] != supplied[0], "original caller argument identities preserved");
        }
        // The offset comes back unchanged even at Long.MIN_VALUE.
        require(point.f_186869_() == Long.MIN_VALUE, "point preserves unvalidated offset");

        // The original constructor accepts null fields and an unvalidated offset.
        Climate.ParameterPoint nullable = new Climate.ParameterPoint(null, supplied[1], supplied[2],
                supplied[3], supplied[4], supplied[5], Long.MAX_VALUE);
        require(nullable.f_186863_() == null && nullable.f_186869_() == Long.MAX_VALUE,
                "original null/offset acceptance");
    }

    /**
     * The reference is the factory-made interval from verify, already pooled when pooling is on.
     */
    private static void verifyCodec(Climate.Parameter reference) {
        JsonObject valid = interval(-0.1234F, 0.5678F);
        Climate.Parameter decoded = Climate.Parameter.f_186812_.parse(JsonOps.INSTANCE, valid)
                .result().orElseThrow(() -> new IllegalStateException("Valid climate interval failed to decode"));
        Climate.Parameter again = Climate.Parameter.f_186812_.parse(JsonOps.INSTANCE, valid)
                .result().orElseThrow();
        // Decoding the same floats must give a value equal to the factory's quantized bounds.
        require(decoded.equals(reference), "codec preserves quantized bounds");
        // Parsed as (decoded == reference) == ENABLED, so decoding must return the already-pooled
        // instance exactly when pooling is on.
        require(decoded == reference == ClimateParameterPool.ENABLED, "codec uses existing canonical interval");
        require(decoded == again == ClimateParameterPool.ENABLED, "codec sharing flag");
        // Invalid input must come back as an error result rather than a thrown exception.
        require(Climate.Parameter.f_186812_.parse(JsonOps.INSTANCE, interval(1.0F, -1.0F))
                .error().isPresent(), "codec reversed interval error");
        require(Climate.Parameter.f_186812_.parse(JsonOps.INSTANCE, interval(-3.0F, 1.0F))
                .error().isPresent(), "codec range error");
        // 0.0F == -0.0F holds, but Float.compare orders -0.0 below 0.0; the codec must report an
        // error for this pair.
        require(Climate.Parameter.f_186812_.parse(JsonOps.INSTANCE, interval(0.0F, -0.0F))
                .error().isPresent(), "codec signed-zero validation");
    }

    /**
     * Builds a JSON object with numeric "min" and "max" properties, the shape the codec is fed
     * above.
     */
    private static JsonObject interval(float min, float max) {
        JsonObject result = new JsonObject();
        result.addProperty("min", min);
        result.addProperty("max", max);
        return result;
    }

    /**
     * Uses the first declared field whose type is Climate$RTree, matched by class name, and starts
     * one identity map for the whole walk.
     */
    private static int inspectTree(Climate.ParameterList<?> list) throws ReflectiveOperationException {
        for (Field field : Climate.ParameterList.class.getDeclaredFields()) {
            if (field.getType().getName().equals("net.minecraft.world.level.biome.Climate$RTree")) {
                field.setAccessible(true);
                return inspectNode(field.get(list), new HashMap<>());
            }
        }
        throw new IllegalStateException("Climate RTree field not found");
    }

    /**
     * Walks a tree object's instance fields recursively and returns how many interval slots it
     * passed. It follows only interval arrays and fields whose type, or array element type, is
     * nested in Climate$RTree.
     */
    private static int inspectNode(Object node, Map<Climate.Parameter, Climate.Parameter> seen)
            throws ReflectiveOperationException {
        int intervals = 0;
        // Walking up the superclasses also covers fields inherited from node base classes.
        for (Class<?> type = node.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Class<?> valueType = field.getType();
                if (valueType != Climate.Parameter[].class
                        && !valueType.getName().startsWith("net.minecraft.world.level.biome.Climate$RTree$")
                        && !(valueType.isArray() && valueType.getComponentType().getName()
                        .startsWith("net.minecraft.world.level.biome.Climate$RTree$"))) continue;
                field.setAccessible(true);
                Object value = field.get(node);
                if (value instanceof Climate.Parameter[] parameters) {
                    for (Climate.Parameter parameter : parameters) {
                        // The map is keyed by equality, so putIfAbsent hands back the first
                        // instance seen for an equal interval; with pooling on, every later equal
                        // interval must be that same object.
                        Climate.Parameter previous = seen.putIfAbsent(parameter, parameter);
                        require(!ClimateParameterPool.ENABLED || previous == null || previous == parameter,
                                "all equal RTree intervals share identity");
                        intervals++;
                    }
                } else if (value instanceof Object[] children) {
                    for (Object child : children) intervals += inspectNode(child, seen);
                } else if (value != null) {
                    intervals += inspectNode(value, seen);
                }
            }
        }
        return intervals;
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException("Climate audit failed: " + message);
    }
}
