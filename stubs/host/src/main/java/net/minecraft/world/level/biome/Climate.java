// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Climate, written from the runtime_memory mod's calls and
// its climate mixins' targets: Parameter's three span factories (one return each), the codec's m_274267_ lambda (one
// DataResult.success call), ParameterPoint's constructor and the RTree node constructor filling f_186956_.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Climate {
    private Climate() {}

    /** quantizeCoord */
    public static long m_186779_(float coordinate) {
        return (long) (coordinate * 10000.0F);
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
        /** The six coordinates and a zero offset, in the order of ParameterPoint's parameter space. */
        private long[] toParameterArray() {
            return new long[]{temperature, humidity, continentalness, erosion, depth, weirdness, 0L};
        }
    }

    /** A closed interval of quantized climate values. */
    public record Parameter(long f_186813_, long f_186814_) {
        public static final Codec<Parameter> f_186812_ = new Codec<>() {
            @Override
            public <T> DataResult<Parameter> parse(DynamicOps<T> ops, T input) {
                return bound(ops, input, "min").flatMap(min -> bound(ops, input, "max").flatMap(max -> m_274267_(min, max)));
            }
        };

        private static <T> DataResult<Float> bound(DynamicOps<T> ops, T input, String key) {
            return ops.get(input, key).flatMap(ops::getNumberValue).flatMap(number -> {
                float value = number.floatValue();
                return value >= -2.0F && value <= 2.0F ? DataResult.success(value)
                        : DataResult.error(() -> "Value " + value + " outside of range [-2.0:2.0]");
            });
        }

        /** The codec's interval check: Float.compareTo orders -0.0 below 0.0. */
        private static DataResult<Parameter> m_274267_(Float min, Float max) {
            return min.compareTo(max) > 0
                    ? DataResult.error(() -> "Cannon make interval: min > max: " + min + " > " + max)
                    : DataResult.success(new Parameter(m_186779_(min), m_186779_(max)));
        }

        /** span(float, float) */
        public static Parameter m_186822_(float min, float max) {
            if (min > max) throw new IllegalArgumentException("min > max: " + min + " " + max);
            return new Parameter(m_186779_(min), m_186779_(max));
        }

        /** span(Parameter, Parameter): from the first one's minimum to the second one's maximum */
        public static Parameter m_186829_(Parameter min, Parameter max) {
            if (min.f_186813_ > max.f_186814_) throw new IllegalArgumentException("min > max: " + min + " " + max);
            return new Parameter(min.f_186813_, max.f_186814_);
        }

        /** span(Parameter): the smallest interval holding this one and other; this one itself for null */
        public Parameter m_186836_(Parameter other) {
            return other == null ? this
                    : new Parameter(Math.min(f_186813_, other.f_186813_), Math.max(f_186814_, other.f_186814_));
        }

        /** How far value lies outside the interval (0 inside). */
        private long distance(long value) {
            long above = value - f_186814_;
            long below = f_186813_ - value;
            return above > 0 ? above : Math.max(below, 0L);
        }
    }

    public record ParameterPoint(Parameter f_186863_, Parameter f_186864_, Parameter f_186865_, Parameter f_186866_,
                                 Parameter f_186867_, Parameter f_186868_, long f_186869_) {
        /** The six intervals and the offset as a one-value interval. */
        private List<Parameter> parameterSpace() {
            return Arrays.asList(f_186863_, f_186864_, f_186865_, f_186866_, f_186867_, f_186868_,
                    new Parameter(f_186869_, f_186869_));
        }
    }

    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;
        private final RTree<T> index;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            this.values = values;
            this.index = RTree.create(values);
        }

        /** findValue through the RTree */
        public T m_204252_(TargetPoint target) {
            return index.search(target);
        }

        /** findValueBruteForce: the first value whose point is nearest */
        public T m_204254_(TargetPoint target) {
            long[] coordinates = target.toParameterArray();
            T best = null;
            long bestDistance = Long.MAX_VALUE;
            for (Pair<ParameterPoint, T> value : values) {
                long distance = RTree.distance(value.getFirst().parameterSpace().toArray(new Parameter[0]), coordinates);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = value.getSecond();
                }
            }
            return best;
        }
    }

    /** A bounding-box tree over the points' parameter spaces, searched nearest first with pruning. */
    static final class RTree<T> {
        private static final int CHILDREN_PER_NODE = 6;
        private final Node<T> root;

        private RTree(Node<T> root) {
            this.root = root;
        }

        static <T> RTree<T> create(List<Pair<ParameterPoint, T>> values) {
            if (values.isEmpty()) throw new IllegalArgumentException("Need at least one value to build the search tree.");
            List<Node<T>> leaves = new ArrayList<>(values.size());
            for (int i = 0; i < values.size(); i++) {
                leaves.add(new Leaf<>(values.get(i).getFirst(), values.get(i).getSecond(), i));
            }
            return new RTree<>(build(leaves));
        }

        /**
         * Sorts the nodes along the axis where their centres spread most and cuts them into runs that each fill a
         * subtree of six children per level, so at most six runs.
         */
        private static <T> Node<T> build(List<Node<T>> nodes) {
            // Minecraft builds another tree. It tries every axis and keeps the one whose buckets
            // give the smallest summed box size, not the widest spread of centres. It also sorts a
            // node of six or fewer children by summed absolute centres. Node shapes, and so the
            // order in which leaves are visited, can differ from the game.
            if (nodes.size() == 1) return nodes.get(0);
            if (nodes.size() <= CHILDREN_PER_NODE) return new SubTree<>(nodes);
            int axis = 0;
            long widest = -1L;
            for (int i = 0; i < nodes.get(0).f_186956_.length; i++) {
                long low = Long.MAX_VALUE;
                long high = Long.MIN_VALUE;
                for (Node<T> node : nodes) {
                    low = Math.min(low, center(node, i));
                    high = Math.max(high, center(node, i));
                }
                if (high - low > widest) {
                    widest = high - low;
                    axis = i;
                }
            }
            int sortAxis = axis;
            List<Node<T>> sorted = new ArrayList<>(nodes);
            sorted.sort(Comparator.comparingLong(node -> center(node, sortAxis)));
            int runLength = CHILDREN_PER_NODE;
            while (runLength * CHILDREN_PER_NODE < sorted.size()) runLength *= CHILDREN_PER_NODE;
            List<Node<T>> children = new ArrayList<>();
            for (int start = 0; start < sorted.size(); start += runLength) {
                children.add(build(sorted.subList(start, Math.min(sorted.size(), start + runLength))));
            }
            return new SubTree<>(children);
        }

        private static long center(Node<?> node, int axis) {
            Parameter parameter = node.f_186956_[axis];
            // Halving each end before adding rounds down twice, so the interval 1..1 gives 0,
            // where Minecraft's (min + max) / 2 gives 1.
            return (parameter.f_186813_ >> 1) + (parameter.f_186814_ >> 1);
        }

        /** Sum over the axes of the squared distance from each coordinate to its interval. */
        static long distance(Parameter[] space, long[] coordinates) {
            long sum = 0L;
            for (int i = 0; i < space.length; i++) {
                long axis = space[i].distance(coordinates[i]);
                sum += axis * axis;
            }
            return sum;
        }

        T search(TargetPoint target) {
            Search<T> search = new Search<>(target.toParameterArray());
            root.search(search);
            return search.leaf.value;
        }

        private static final class Search<T> {
            private final long[] coordinates;
            private Leaf<T> leaf;
            private long distance = Long.MAX_VALUE;

            private Search(long[] coordinates) {
                this.coordinates = coordinates;
            }
        }

        abstract static class Node<T> {
            protected final Parameter[] f_186956_;

            protected Node(List<Parameter> parameterSpace) {
                this.f_186956_ = parameterSpace.toArray(new Parameter[0]);
            }

            abstract void search(Search<T> search);
        }

        static final class Leaf<T> extends Node<T> {
            private final T value;
            private final int order;

            Leaf(ParameterPoint point, T value, int order) {
                super(point.parameterSpace());
                this.value = value;
                this.order = order;
            }

            /** Equal distances keep the earlier value, as the brute-force search does. */
            @Override
            void search(Search<T> search) {
                long distance = distance(f_186956_, search.coordinates);
                // This tie rule makes the tree search agree with the brute force. Minecraft's
                // search starts from the thread's last result and keeps the first leaf it finds at
                // a given distance, so on ties it can return a later value.
                if (distance < search.distance || distance == search.distance && order < search.leaf.order) {
                    search.distance = distance;
                    search.leaf = this;
                }
            }
        }

        static final class SubTree<T> extends Node<T> {
            private final Node<T>[] children;

            @SuppressWarnings("unchecked")
            SubTree(List<Node<T>> children) {
                super(span(children));
                this.children = children.toArray(new Node[0]);
            }

            private static List<Parameter> span(List<? extends Node<?>> children) {
                Parameter[] space = new Parameter[children.get(0).f_186956_.length];
                for (Node<?> child : children) {
                    for (int i = 0; i < space.length; i++) {
                        space[i] = space[i] == null ? child.f_186956_[i] : space[i].m_186836_(child.f_186956_[i]);
                    }
                }
                return Arrays.asList(space);
            }

            /** Visits children nearest box first; a box farther than the best leaf so far cannot hold a nearer one. */
            @Override
            void search(Search<T> search) {
                long[] bounds = new long[children.length];
                for (int i = 0; i < children.length; i++) bounds[i] = distance(children[i].f_186956_, search.coordinates);
                for (int visited = 0; visited < children.length; visited++) {
                    int next = -1;
                    for (int i = 0; i < children.length; i++) {
                        if (bounds[i] >= 0L && (next < 0 || bounds[i] < bounds[next])) next = i;
                    }
                    // Boxes at exactly the best distance are still visited here so a tie can reach
                    // an earlier leaf. Minecraft visits children in list order and skips any box
                    // that is not strictly nearer.
                    if (bounds[next] > search.distance) return;
                    bounds[next] = -1L;
                    children[next].search(search);
                }
            }
        }
    }
}
