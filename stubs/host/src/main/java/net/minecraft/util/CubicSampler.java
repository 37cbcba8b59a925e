// Stand-in for Minecraft 1.20.1's net.minecraft.util.CubicSampler, written from the runtime_memory mod's calls and mixin targets
// (CubicSamplerMixin's HEAD inject, the sky and fog colour redirects of m_130038_).
package net.minecraft.util;

import net.minecraft.world.phys.Vec3;

public class CubicSampler {
    /** Binomial weights of the six samples per axis, with zero ends for the interpolation. */
    private static final double[] GAUSSIAN_SAMPLE_KERNEL = {0.0, 1.0, 4.0, 6.0, 4.0, 1.0, 0.0};

    private CubicSampler() {}

    /**
     * gaussianSampleVec3: the weighted average of the 6x6x6 values around position, each axis weight interpolated
     * between neighbouring kernel entries by the fractional coordinate.
     */
    public static Vec3 m_130038_(Vec3 position, Vec3Fetcher fetcher) {
        int x = Mth.m_14107_(position.m_7096_());
        int y = Mth.m_14107_(position.m_7098_());
        int z = Mth.m_14107_(position.m_7094_());
        double fx = position.m_7096_() - x;
        double fy = position.m_7098_() - y;
        double fz = position.m_7094_() - z;
        double total = 0.0;
        double sumX = 0.0;
        double sumY = 0.0;
        double sumZ = 0.0;
        for (int i = 0; i < 6; i++) {
            double wx = Mth.m_14139_(fx, GAUSSIAN_SAMPLE_KERNEL[i + 1], GAUSSIAN_SAMPLE_KERNEL[i]);
            for (int j = 0; j < 6; j++) {
                double wy = Mth.m_14139_(fy, GAUSSIAN_SAMPLE_KERNEL[j + 1], GAUSSIAN_SAMPLE_KERNEL[j]);
                for (int k = 0; k < 6; k++) {
                    double weight = wx * wy * Mth.m_14139_(fz, GAUSSIAN_SAMPLE_KERNEL[k + 1], GAUSSIAN_SAMPLE_KERNEL[k]);
                    total += weight;
                    Vec3 weighted = fetcher.m_130041_(x - 2 + i, y - 2 + j, z - 2 + k).m_82490_(weight);
                    sumX += weighted.f_82479_;
                    sumY += weighted.f_82480_;
                    sumZ += weighted.f_82481_;
                }
            }
        }
        return new Vec3(sumX, sumY, sumZ).m_82490_(1.0 / total);
    }

    @FunctionalInterface
    public interface Vec3Fetcher {
        Vec3 m_130041_(int x, int y, int z);
    }
}
