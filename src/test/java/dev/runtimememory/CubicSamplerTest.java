/*
 * Checks the scalar Gaussian sampler in two ways. A client run must show the sampler's enable
 * message unless primitiveCubicSampler is false. A direct comparison against
 * CubicSampler.m_130038_ must match every returned component bit for bit.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import net.minecraft.util.CubicSampler;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CubicSamplerTest {
    private static final String ENABLED = "Runtime Memory enabled scalar CubicSampler";

    /** The frames' sky and fog samples go through the scalar sampler unless it is switched off. */
    @Test
    void framesSampleThroughThePrimitiveSamplerOnlyWhenEnabled() throws Exception {
        ClientRun.Result on = ClientRun.run("-Dhost.ticks=40");
        assertEquals(0, on.exit());
        assertTrue(on.output().contains(ENABLED));

        ClientRun.Result off = ClientRun.run("-Dhost.ticks=40", "-Druntimememory.primitiveCubicSampler=false");
        assertEquals(0, off.exit());
        // A substring check, so with the switch off the message may not appear on any line.
        assertFalse(off.output().contains(ENABLED));
    }

    /** Doubles the factor, so a sampler that read the fields of a subclass directly would differ. */
    private static final class Scaled extends Vec3 {
        Scaled(double x, double y, double z) {
            super(x, y, z);
        }

        @Override
        public Vec3 m_82490_(double factor) {
            return super.m_82490_(factor * 2.0);
        }
    }

    /** Bit-identical to the original average, for plain values and for subclasses that override scale. */
    @Test
    void scalarResultMatchesTheOriginalSamplerBitForBit() {
        // The fixed seed gives the same 200 positions on every run.
        Random random = new Random(7L);
        CubicSampler.Vec3Fetcher plain = (x, y, z) -> new Vec3(Math.sin(x * 0.7 + z), Math.cos(y * 1.3), (x ^ y ^ z) / 7.0);
        // The parity of x+y+z picks the result, since + binds before &. For example, (1,0,0) has
        // sum 1 and gives a Scaled vector, while (1,1,0) has sum 2 and gives the plain one.
        CubicSampler.Vec3Fetcher mixed = (x, y, z) -> (x + y + z & 1) == 0 ? plain.m_130041_(x, y, z)
                : new Scaled(x * 0.25, -y, z * 0.125);
        for (int i = 0; i < 200; i++) {
            // Gaussian values times 40 spread the positions over both signs around the origin, so
            // negative coordinates are covered.
            Vec3 position = new Vec3(random.nextGaussian() * 40.0, random.nextGaussian() * 40.0, random.nextGaussian() * 40.0);
            // Every position is tried with both fetchers, giving 400 comparisons in all.
            for (CubicSampler.Vec3Fetcher fetcher : new CubicSampler.Vec3Fetcher[]{plain, mixed}) {
                Vec3 expected = CubicSampler.m_130038_(position, fetcher);
                Vec3 actual = PrimitiveGaussianSampler.sample(position, fetcher);
                // Raw bits make even 0.0 against -0.0, or two NaN encodings, count as different
                // results.
                assertEquals(Double.doubleToRawLongBits(expected.f_82479_), Double.doubleToRawLongBits(actual.f_82479_));
                assertEquals(Double.doubleToRawLongBits(expected.f_82480_), Double.doubleToRawLongBits(actual.f_82480_));
                assertEquals(Double.doubleToRawLongBits(expected.f_82481_), Double.doubleToRawLongBits(actual.f_82481_));
            }
        }
    }
}
