/*
 * Computes a weighted average of vectors fetched at a 6 by 6 by 6 block of integer points around a
 * position, summing into plain doubles. Each axis weight combines a pair of adjacent KERNEL
 * entries with the position's offset from its integer cell. The three axis weights are multiplied,
 * and the sums are divided by the total weight at the end.
 */
package dev.runtimememory;

import com.mojang.logging.LogUtils;

import net.minecraft.util.CubicSampler;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Scalar replacement for Minecraft's CubicSampler. */
public final class PrimitiveGaussianSampler {
    /**
     * Seven entries give six overlapping pairs: neighbour 0 uses entries 0 and 1, and neighbour 5
     * uses entries 5 and 6.
     */
    private static final double[] KERNEL = {0.0, 1.0, 4.0, 6.0, 4.0, 1.0, 0.0};

    static {
        LogUtils.getLogger().info("Runtime Memory enabled scalar CubicSampler");
    }

    private PrimitiveGaussianSampler() {
    }

    public static Vec3 sample(Vec3 position, CubicSampler.Vec3Fetcher fetcher) {
        int x = Mth.m_14107_(position.m_7096_());
        int y = Mth.m_14107_(position.m_7098_());
        int z = Mth.m_14107_(position.m_7094_());
        double dx = position.m_7096_() - x;
        double dy = position.m_7098_() - y;
        double dz = position.m_7094_() - z;
        double total = 0.0;
        double resultX = 0.0;
        double resultY = 0.0;
        double resultZ = 0.0;

        for (int neighborX = 0; neighborX < 6; neighborX++) {
            double wx = Mth.m_14139_(dx, KERNEL[neighborX + 1], KERNEL[neighborX]);
            for (int neighborY = 0; neighborY < 6; neighborY++) {
                double wy = Mth.m_14139_(dy, KERNEL[neighborY + 1], KERNEL[neighborY]);
                for (int neighborZ = 0; neighborZ < 6; neighborZ++) {
                    double wz = Mth.m_14139_(dz, KERNEL[neighborZ + 1], KERNEL[neighborZ]);
                    double factor = wx * wy * wz;
                    total += factor;
                    // Neighbour indices 0 to 5 map to offsets -2 through +3 on each axis, giving
                    // 216 fetches per call.
                    Vec3 value = fetcher.m_130041_(x - 2 + neighborX, y - 2 + neighborY, z - 2 + neighborZ);
                    // Exact Vec3 instances are read field by field without allocating; a subclass
                    // goes through its own m_82490_, so its behaviour is kept.
                    if (value.getClass() == Vec3.class) {
                        resultX += value.f_82479_ * factor;
                        resultY += value.f_82480_ * factor;
                        resultZ += value.f_82481_ * factor;
                    } else {
                        Vec3 scaled = value.m_82490_(factor);
                        resultX += scaled.f_82479_;
                        resultY += scaled.f_82480_;
                        resultZ += scaled.f_82481_;
                    }
                }
            }
        }

        // Dividing by the summed weight makes the weights add up to one.
        total = 1.0 / total;
        return new Vec3(resultX * total, resultY * total, resultZ * total);
    }
}
