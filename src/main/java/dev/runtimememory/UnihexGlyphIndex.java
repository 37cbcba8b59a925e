/*
 * Packs the row bitmaps of a fixed set of unihex glyphs into a few primitive arrays and serves
 * them back as GlyphInfo. tryBuild sorts and validates the codepoints, sizes everything in a first
 * pass, then copies each glyph's rows into one shared byte array, returning null whenever any
 * glyph cannot be stored. A lookup finds a glyph by its page and a binary search over low bytes,
 * then builds a Glyph from a copy of its bytes, kept in a small lossy cache. When stitched, a
 * Glyph turns its bits into white or transparent RGBA pixels and uploads them.
 */
package dev.runtimememory;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.SheetGlyphInfo;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;
import java.util.function.IntFunction;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.client.gui.font.providers.UnihexProvider;

import org.lwjgl.system.MemoryUtil;

public final class UnihexGlyphIndex {
    /**
     * One page per 256 codepoints: 0x10FFFF / 256 + 1 = 4352 pages.
     */
    private static final int PAGE_COUNT = Character.MAX_CODE_POINT / 256 + 1;
    private static final int CACHE_SIZE = 128;
    private static final String PREFIX = "net.minecraft.client.gui.font.providers.UnihexProvider$";
    private static final String MODERNFIX = "org.embeddedt.modernfix.render.font.CompactUnihexContents$";
    /**
     * Prefix sums: indexes pages[p] to pages[p + 1] - 1 of the per-glyph arrays belong to page p,
     * in ascending low-byte order.
     */
    private final int[] pages;
    private final byte[] lowCodepoints;
    /**
     * Each entry holds the glyph's start in bitmap shifted left by two, with stride - 1 in the low
     * two bits; start 96 with stride 2 gives 385.
     */
    private final int[] offsets;
    private final int[] left;
    private final int[] right;
    private final byte[] bitmap;
    /**
     * Each slot holds whichever glyph was written to it last, so readers check the codepoint
     * before using it.
     */
    private final AtomicReferenceArray<Glyph> cache = new AtomicReferenceArray<>(CACHE_SIZE);

    private UnihexGlyphIndex(final int[] pages, final byte[] lows, final int[] offsets, final int[] left,
                             final int[] right, final byte[] bitmap) {
        this.pages = pages;
        this.lowCodepoints = lows;
        this.offsets = offsets;
        this.left = left;
        this.right = right;
        this.bitmap = bitmap;
    }

    /**
     * Returns null rather than throwing for an out-of-range or repeated codepoint, a null source
     * glyph, an unknown data class, a width other than 8, 16, 24 or 32, a bitmap over 0x1FFFFFFF
     * bytes, or a row with bits past its width. source is called twice per codepoint and must
     * answer the same both times.
     */
    public static UnihexGlyphIndex tryBuild(
            final int[] suppliedCodepoints,
            final IntFunction<SourceGlyph> source,
            final boolean allowModernFix
    ) {
        int[] codepoints = suppliedCodepoints.clone();
        Arrays.sort(codepoints);
        long bytes = 0;
        for (int i = 0; i < codepoints.length; i++) {
            int cp = codepoints[i];
            if (cp < 0 || cp >= 0x110000 || (i > 0 && cp == codepoints[i - 1])) {
                return null;
            }
            SourceGlyph glyph = source.apply(cp);
            if (glyph == null) {
                return null;
            }
            UnihexProvider.LineData data = glyph.runtimeMemory$contents();
            if (!known(data, allowModernFix)) {
                return null;
            }
            int width = data.m_284266_();
            if (width != 8 && width != 16 && width != 24 && width != 32) {
                return null;
            }
            // Each of 16 rows takes width / 8 bytes, so width * 2 per glyph; a 16-wide glyph costs
            // 32.
            bytes += (long) width * 2L;
        }
        // Keeps the array size within an int and keeps the start, once shifted left by two in
        // offsets, a positive int.
        if (bytes > 0x1FFFFFFFL) {
            return null;
        }

        int count = codepoints.length;
        int[] pageOffsets = new int[PAGE_COUNT + 1];
        byte[] lows = new byte[count];
        int[] offsets = new int[count];
        int[] left = new int[count];
        int[] right = new int[count];
        byte[] bitmap = new byte[(int) bytes];
        int writeOffset = 0;

        try {
            for (int i = 0; i < count; i++) {
                int cp = codepoints[i];
                SourceGlyph glyph = source.apply(cp);
                UnihexProvider.LineData data = glyph.runtimeMemory$contents();
                int stride = data.m_284266_() / 8;
                // Counting into page + 1 lets the running sum below turn each entry into the first
                // index of its page.
                pageOffsets[(cp >>> 8) + 1]++;
                lows[i] = (byte) cp;
                offsets[i] = (writeOffset << 2) | (stride - 1);
                left[i] = glyph.runtimeMemory$left();
                right[i] = glyph.runtimeMemory$right();
                for (int row = 0; row < 16; row++) {
                    int value = data.m_284144_(row);
                    // Only the top stride bytes of a row are kept, and shifting by stride * 8
                    // leaves just the dropped bytes; with stride 2, 0x12340001 leaves 0x00010000
                    // and the build fails. Stride 4 is skipped because a shift by 32 is a shift by
                    // 0 in Java.
                    if (stride != 4 && (value << (stride * 8)) != 0) {
                        return null;
                    }
                    for (int b = 0; b < stride; b++) {
                        bitmap[writeOffset++] = (byte) (value >>> (24 - b * 8));
                    }
                }
            }
        } catch (final IndexOutOfBoundsException | NullPointerException malformed) {
            return null;
        }
        for (int page = 1; page < pageOffsets.length; page++) {
            pageOffsets[page] += pageOffsets[page - 1];
        }
        return new UnihexGlyphIndex(pageOffsets, lows, offsets, left, right, bitmap);
    }

    private static boolean known(final UnihexProvider.LineData data, final boolean modernFix) {
        // Accepts only the exact named classes loaded by UnihexProvider's own loader, so
        // subclasses and same-named classes from other loaders fail; the two MODERNFIX names count
        // only when modernFix is true.
        if (data == null || data.getClass().getClassLoader() != UnihexProvider.class.getClassLoader()) {
            return false;
        }
        String name = data.getClass().getName();
        return name.equals(PREFIX + "ByteContents")
                || name.equals(PREFIX + "ShortContents")
                || name.equals(PREFIX + "IntContents")
                || (modernFix && (name.equals(MODERNFIX + "Bytes")
                || name.equals(MODERNFIX + "Shorts")));
    }

    public GlyphInfo getGlyph(final int codepoint) {
        int position = position(codepoint);
        if (position < 0) {
            return null;
        }

        // Keeps the top seven bits of the product, a slot from 0 to 127 to match CACHE_SIZE;
        // codepoints sharing a slot replace each other.
        int slot = (codepoint * 0x9E3779B9) >>> 25;
        Glyph cached = cache.get(slot);
        if (cached != null && cached.codepoint == codepoint) {
            return cached;
        }

        int packedOffset = offsets[position];
        int offset = packedOffset >>> 2;
        int stride = (packedOffset & 3) + 1;
        // The glyph gets its own copy of its stride * 16 bytes, not a view into the shared bitmap.
        Glyph glyph = new Glyph(
                codepoint,
                left[position],
                right[position],
                stride,
                Arrays.copyOfRange(bitmap, offset, offset + stride * 16)
        );
        cache.set(slot, glyph);
        return glyph;
    }

    public IntSet getSupportedGlyphs() {
        // A new set is built on every call, each codepoint rebuilt from its page and its unsigned
        // low byte.
        IntOpenHashSet set = new IntOpenHashSet();
        for (int page = 0; page < PAGE_COUNT; page++) {
            for (int i = pages[page]; i < pages[page + 1]; i++) {
                set.add((page << 8) | (lowCodepoints[i] & 0xFF));
            }
        }
        return set;
    }

    private int position(final int codepoint) {
        if (codepoint < 0 || codepoint >= 0x110000) {
            // Out-of-range codepoints throw instead of returning -1, so getGlyph(-1) throws too.
            throw new ArrayIndexOutOfBoundsException(codepoint >> 8);
        }
        int page = codepoint >>> 8;
        int lo = pages[page];
        int hi = pages[page + 1] - 1;
        int wanted = codepoint & 0xFF;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int found = lowCodepoints[mid] & 0xFF;
            if (found < wanted) {
                lo = mid + 1;
            } else if (found > wanted) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    public int size() {
        return lowCodepoints.length;
    }

    /**
     * Counts only the payloads of the backing arrays, not object headers or cached glyphs.
     */
    public long primitivePayloadBytes() {
        return bitmap.length
                + (long) lowCodepoints.length
                + 4L * (pages.length + offsets.length + left.length + right.length);
    }

    public int cachedGlyphs() {
        int count = 0;
        for (int i = 0; i < CACHE_SIZE; i++) {
            if (cache.get(i) != null) {
                count++;
            }
        }
        return count;
    }

    public interface SourceGlyph {
        UnihexProvider.LineData runtimeMemory$contents();
        int runtimeMemory$left();
        int runtimeMemory$right();
    }

    public static final class Glyph implements GlyphInfo {
        private final int codepoint;
        private final int left;
        private final int right;
        private final int stride;
        private final byte[] bitmap;

        private Glyph(final int codepoint, final int left, final int right, final int stride, final byte[] bitmap) {
            this.codepoint = codepoint;
            this.left = left;
            this.right = right;
            this.stride = stride;
            this.bitmap = bitmap;
        }

        public int width() {
            // Both bounds are inclusive: left 0 and right 7 give 8.
            return right - left + 1;
        }

        public int line(final int row) {
            if (row < 0 || row >= 16) {
                throw new ArrayIndexOutOfBoundsException(row);
            }
            int value = 0;
            for (int b = 0; b < stride; b++) {
                // Rebuilds the row left-aligned, e.g. stride 2 with bytes 0x12 and 0x34 gives
                // 0x12340000.
                value |= (bitmap[row * stride + b] & 0xFF) << (24 - b * 8);
            }
            return value;
        }

        @Override
        public float m_7403_() {
            // Integer division happens before the float conversion: width 15 gives 7 + 1 = 8.
            return width() / 2 + 1;
        }

        @Override
        public float m_5645_() {
            return 0.5F;
        }

        @Override
        public float m_5619_() {
            return 0.5F;
        }

        public void writePixels(final IntBuffer pixels) {
            // Bit 31 is column 0, so columns left to right read bits 31 - left down to 31 - right,
            // e.g. 31 to 24 for left 0 and right 7. Set bits become -1 (every RGBA byte 0xFF), and
            // bits outside 0 to 31 write 0, so each row still gets width pixels.
            int start = 32 - left - 1;
            int end = 32 - right - 1;
            for (int row = 0; row < 16; row++) {
                int value = line(row);
                for (int k = start; k >= end; k--) {
                    pixels.put(k < 32 && k >= 0 && ((value >> k) & 1) != 0 ? -1 : 0);
                }
            }
        }

        @Override
        public BakedGlyph m_213604_(final Function<SheetGlyphInfo, BakedGlyph> stitcher) {
            return stitcher.apply(new SheetGlyphInfo() {
                @Override
                public float m_213963_() {
                    return 2.0F;
                }

                @Override
                public int m_213962_() {
                    return Glyph.this.width();
                }

                @Override
                public int m_213961_() {
                    return 16;
                }

                @Override
                public boolean m_213965_() {
                    return true;
                }

                @Override
                public void m_213958_(final int x, final int y) {
                    // Holds exactly width * 16 ints; rewind moves the position back after filling,
                    // and MemoryUtil::memFree is handed to upload to release the buffer.
                    IntBuffer pixels = MemoryUtil.memAllocInt(Glyph.this.width() * 16);
                    Glyph.this.writePixels(pixels);
                    pixels.rewind();
                    GlStateManager.upload(
                            0,
                            x,
                            y,
                            Glyph.this.width(),
                            16,
                            NativeImage.Format.RGBA,
                            pixels,
                            MemoryUtil::memFree
                    );
                    if (UnihexGlyphAudit.ENABLED) {
                        UnihexGlyphAudit.recordUpload(Glyph.this.codepoint);
                    }
                }
            });
        }
    }
}
