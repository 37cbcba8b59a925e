/*
 * Counts compaction events and, when enabled, checks compacted Unihex glyph data against the
 * original provider's data. recordCompacted and recordFallback bump process-wide atomic counters.
 * verify walks every codepoint of the original map, comparing metrics, 16 bitmap rows, the sheet
 * info handed to the bake callback and pixels expanded by the provider's own unpacking method via
 * reflection. It then scans the whole code-point range for glyphs present only in the compact
 * index. Any mismatch throws IllegalStateException from require, and the verified totals grow only
 * after a full pass.
 */
package dev.runtimememory;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.SheetGlyphInfo;

import it.unimi.dsi.fastutil.ints.IntSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import net.minecraft.client.gui.font.CodepointMap;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.client.gui.font.providers.UnihexProvider;

/** Opt-in audit comparing compacted Unihex glyphs against the original provider. */
public final class UnihexGlyphAudit {
    /**
     * Boolean.getBoolean is false unless the system property is set to "true".
     */
    public static final boolean ENABLED = Boolean.getBoolean("runtimememory.auditUnihex");
    /**
     * AtomicLong counters let concurrent loads update without locking; they are never reset, so
     * summary reports totals since startup.
     */
    private static final AtomicLong COMPACTED = new AtomicLong();
    private static final AtomicLong FALLBACKS = new AtomicLong();
    private static final AtomicLong VERIFIED = new AtomicLong();
    private static final AtomicLong GLYPHS = new AtomicLong();
    private static final AtomicLong ROWS = new AtomicLong();
    private static final AtomicLong PIXELS = new AtomicLong();
    private static final AtomicLong MISSING = new AtomicLong();

    private UnihexGlyphAudit() {
    }

    public static void recordFallback() {
        FALLBACKS.incrementAndGet();
    }

    /**
     * The counter always increments; the log line is printed only if the property is "true" at
     * call time.
     */
    public static void recordCompacted(UnihexGlyphIndex index) {
        long count = COMPACTED.incrementAndGet();
        if (Boolean.getBoolean("runtimememory.auditUnihex")) {
            System.out.println("[Runtime Memory] UNIHEX compacted=" + count
                    + " glyphs=" + index.size()
                    + " primitiveBytes=" + index.primitivePayloadBytes()
                    + " cachedGlyphs=" + index.cachedGlyphs()
                    + " modernFix=" + UnihexGlyphCompatibility.MODERNFIX);
        }
    }

    /** Reconstructs and compares the pre-patch provider at the glyph, exposed-pixel, and registry levels. */
    public static void verify(CodepointMap<?> before, UnihexGlyphIndex after) {
        // An empty codepoint set would pass every later check trivially, so it is rejected
        // outright.
        IntSet required = before.m_284498_();
        require(!required.isEmpty(), "empty audit is not evidence");
        require(required.equals(after.getSupportedGlyphs()), "full supported codepoint set");
        // Scratch buffers of 1024 ints reused for every codepoint and cleared before each use.
        IntBuffer reference = IntBuffer.allocate(32 * 32);
        IntBuffer compact = IntBuffer.allocate(32 * 32);
        SheetCapture capture = new SheetCapture();
        Method inflate = originalPixels();
        long rows = 0;
        long pixels = 0;
        long missing = 0;
        // The casts require the original map to hold SourceGlyph values and the index to return
        // Glyph values; any other type throws ClassCastException.
        for (int codepoint : required) {
            GlyphInfo raw = (GlyphInfo) before.m_284412_(codepoint);
            UnihexGlyphIndex.SourceGlyph oldGlyph = (UnihexGlyphIndex.SourceGlyph) raw;
            UnihexGlyphIndex.Glyph newGlyph = (UnihexGlyphIndex.Glyph) after.getGlyph(codepoint);
            require(newGlyph != null, "missing supported glyph " + codepoint);
            // same compares float bit patterns, so 0.0 against -0.0 is a mismatch, while two NaNs
            // are equal because floatToIntBits canonicalizes NaN.
            same(raw.m_7403_(), newGlyph.m_7403_(), "advance " + codepoint);
            same(raw.m_83827_(true), newGlyph.m_83827_(true), "bold advance " + codepoint);
            same(raw.m_5645_(), newGlyph.m_5645_(), "shadow " + codepoint);
            same(raw.m_5619_(), newGlyph.m_5619_(), "bold offset " + codepoint);
            // Each of the 16 rows is compared as one int between the original line data and the
            // compact glyph.
            for (int row = 0; row < 16; row++) {
                require(oldGlyph.runtimeMemory$contents().m_284144_(row) == newGlyph.line(row),
                        "bitmap row " + codepoint + ':' + row);
                rows++;
            }
            // SheetCapture keeps only the last SheetGlyphInfo passed to it, so its field is read
            // right after each call before the next call overwrites it.
            raw.m_213604_(capture);
            SheetGlyphInfo oldSheet = capture.sheet;
            newGlyph.m_213604_(capture);
            SheetGlyphInfo newSheet = capture.sheet;
            compareSheets(oldSheet, newSheet, codepoint);
            int width = newGlyph.width();
            // Both bounds are mirrored around 31; for runtimeMemory$left() = 4 and
            // runtimeMemory$right() = 12, left = 27 and right = 19, giving 27 - 19 + 1 = 9, which
            // must equal width for the pixel check to run. The long cast keeps the subtraction
            // from overflowing.
            int left = 32 - oldGlyph.runtimeMemory$left() - 1;
            int right = 32 - oldGlyph.runtimeMemory$right() - 1;
            if (width >= 0 && width <= 64 && right != Integer.MIN_VALUE && (long) left - right + 1 == width) {
                reference.clear();
                compact.clear();
                try {
                    // Static method, so the receiver is null; reflection failures become
                    // IllegalStateException, which aborts the audit.
                    inflate.invoke(null, reference, oldGlyph.runtimeMemory$contents(),
                            oldGlyph.runtimeMemory$left(), oldGlyph.runtimeMemory$right());
                } catch (IllegalAccessException | InvocationTargetException exception) {
                    throw new IllegalStateException("Original Unihex pixel audit failed", exception);
                }
                newGlyph.writePixels(compact);
                // After writing, position is the number of ints each side produced, so the counts
                // are compared before flipping.
                require(reference.position() == compact.position(), "pixel count " + codepoint);
                pixels += reference.position();
                // flip sets the limit to the written count, so equals compares only the written
                // ints, not the rest of the 1024.
                reference.flip();
                compact.flip();
                require(reference.equals(compact), "expanded pixels " + codepoint);
            }
        }
        // Visits every code point from 0 to Character.MAX_CODE_POINT (1114112 in total); each one
        // absent from the original must be absent from the index as well, and missing counts them.
        for (int codepoint = 0; codepoint < Character.MAX_CODE_POINT + 1; codepoint++) {
            if (before.m_284412_(codepoint) == null) {
                require(after.getGlyph(codepoint) == null, "unexpected fallback glyph " + codepoint);
                missing++;
            }
        }
        // After looking up every supported glyph the cache must still hold at most 128 entries.
        require(after.cachedGlyphs() <= 128, "bounded cache after full scan");
        // The totals are updated only here, after every require has passed, so failed audits never
        // count.
        VERIFIED.incrementAndGet();
        GLYPHS.addAndGet(required.size());
        ROWS.addAndGet(rows);
        PIXELS.addAndGet(pixels);
        MISSING.addAndGet(missing);
        System.out.println("[Runtime Memory] UNIHEX verified glyphs=" + required.size()
                + " rows=" + rows + " pixels=" + pixels + " missing=" + missing + ' ' + summary());
    }

    /**
     * Tries two names for the same (IntBuffer, LineData, int, int) signature and returns the first
     * one found, made accessible; if neither exists it throws.
     */
    private static Method originalPixels() {
        for (String name : new String[] {"unpackBitsToBytes", "m_284448_"}) {
            try {
                Method method = UnihexProvider.class.getDeclaredMethod(name, IntBuffer.class,
                        UnihexProvider.LineData.class, int.class, int.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                // Try the next name.
            }
        }
        throw new IllegalStateException("Original Unihex pixel method not found");
    }

    /**
     * Sheet width, height and format are compared with ==, and the remaining float metrics bit for
     * bit through same.
     */
    private static void compareSheets(SheetGlyphInfo expected, SheetGlyphInfo actual, int codepoint) {
        require(expected.m_213962_() == actual.m_213962_() && expected.m_213961_() == actual.m_213961_(),
                "sheet size " + codepoint);
        require(expected.m_213965_() == actual.m_213965_(), "sheet format " + codepoint);
        same(expected.m_213963_(), actual.m_213963_(), "oversample " + codepoint);
        same(expected.m_231094_(), actual.m_231094_(), "sheet left " + codepoint);
        same(expected.m_231095_(), actual.m_231095_(), "sheet right " + codepoint);
        same(expected.m_231096_(), actual.m_231096_(), "sheet up " + codepoint);
        same(expected.m_231097_(), actual.m_231097_(), "sheet down " + codepoint);
        same(expected.m_213966_(), actual.m_213966_(), "bearing X " + codepoint);
        same(expected.m_213964_(), actual.m_213964_(), "bearing Y " + codepoint);
    }

    /**
     * Bake callback that only records its argument and returns null, letting verify read each
     * glyph's sheet info without producing a baked glyph.
     */
    private static final class SheetCapture implements Function<SheetGlyphInfo, BakedGlyph> {
        SheetGlyphInfo sheet;

        @Override
        public BakedGlyph apply(SheetGlyphInfo glyph) {
            sheet = glyph;
            return null;
        }
    }

    private static void same(float expected, float actual, String field) {
        require(Float.floatToIntBits(expected) == Float.floatToIntBits(actual), field);
    }

    private static void require(boolean condition, String field) {
        if (!condition) {
            throw new IllegalStateException("Unihex compaction mismatch: " + field);
        }
    }

    public static String summary() {
        return "compacted=" + COMPACTED.get() + " verified=" + VERIFIED.get()
                + " fallback=" + FALLBACKS.get() + " glyphs=" + GLYPHS.get()
                + " rows=" + ROWS.get() + " pixels=" + PIXELS.get()
                + " missing=" + MISSING.get();
    }

    /**
     * Both GPU entry points only delegate to UnihexGlyphGpuAudit and touch none of the counters
     * here.
     */
    public static void recordUpload(int codepoint) {
        UnihexGlyphGpuAudit.recordUpload(codepoint);
    }

    public static void verifyGpuSamples() {
        UnihexGlyphGpuAudit.verify();
    }

    public static long verifiedProviders() {
        return VERIFIED.get();
    }

    public static long compactedProviders() {
        return COMPACTED.get();
    }
}
