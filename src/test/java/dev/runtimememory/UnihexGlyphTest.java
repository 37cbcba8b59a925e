/*
 * Checks the mod's compact Unihex glyph index in two ways: inside a launched client, and directly
 * against a provider loaded from the shipped hex subset plus WIDE. The two client tests start
 * ClientRun with the audit switches, then read its log and exit code. The direct tests copy each
 * original glyph's contents and column bounds into Source records by reflection. They hand those
 * records to UnihexGlyphIndex.tryBuild, compare the resulting index with the provider, and probe
 * it by codepoint. Build refusals are driven by contents objects made reflectively from the
 * provider's own nested classes.
 */
package dev.runtimememory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.SheetGlyphInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import net.minecraft.client.gui.font.CodepointMap;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.client.gui.font.providers.UnihexProvider;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class UnihexGlyphTest {
    /**
     * Binary-name prefix of UnihexProvider's nested classes. Class.forName needs the '$' form, so
     * contents and load append a simple name such as Glyph or IntContents.
     */
    private static final String PROVIDERS = "net.minecraft.client.gui.font.providers.UnihexProvider$";
    /** A 24- and a 32-column glyph beside the shipped 8- and 16-column ones. */
    private static final String WIDE = "\nE000:" + "00FF00".repeat(8) + "F0000F".repeat(8)
            + "\nE001:" + "80000001".repeat(15) + "FFFFFFFF\n";

    @Test
    void gpuAuditPassesOnTheStandInFontWithoutCompaction() throws Exception {
        // Compaction is turned off here, and with that the client is expected to finish the GPU
        // audit and exit 0.
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=40", "-Druntimememory.auditUnihex=true",
                "-Druntimememory.compactUnihex=false");
        assertEquals(0, run.exit());
        // The audit must see the loaded font, not a font set that only knows the missing glyph.
        int ready = run.output().indexOf("Fonts ready: [minecraft:default, minecraft:uniform]");
        // Both lines must be present and in this order. A missing fonts line gives -1 and fails
        // the first half; a missing pass line gives -1, so ready < -1 fails the second half.
        assertTrue(ready >= 0 && ready < run.output().indexOf("UNIHEX GPU PASS"), "fonts ready before the audit");
        // The pass line lists the sampled codepoints in hex and names 10FFFF as the fallback, a
        // codepoint the index has no glyph for.
        assertTrue(run.output().contains("[Runtime Memory] UNIHEX GPU PASS compact=false samples=04A8,9FC0,1F642"
                + " fallback=10FFFF"), "GPU pass line");
        // Three sample quads and the fallback box, four vertices each.
        assertTrue(run.output().contains(" vertices=16 "), "vertex count");
    }

    @Test
    void compactionLeftOnKeepsTheOriginalClassesAndTheAuditStops() throws Exception {
        // Compaction is left at its default here. The test expects the mod to meet a contents
        // class it does not recognise, keep the original glyphs, and then fail the GPU audit
        // because the CPU audit never finished.
        ClientRun.Result run = ClientRun.run("-Dhost.ticks=40", "-Druntimememory.auditUnihex=true");
        assertNotEquals(0, run.exit());
        assertTrue(run.output().contains("keeping original Unihex glyphs: unknown net/minecraft/client/gui/font/providers/"));
        assertTrue(run.output().contains("Unihex GPU audit: CPU provider audit must complete first"));
        assertFalse(run.output().contains("UNIHEX GPU PASS"));
    }

    @Test
    void indexMatchesTheProviderItWasBuiltFrom() throws Exception {
        // Builds over every codepoint the provider holds with the modernFix flag off, so the index
        // must contain exactly that many glyphs.
        CodepointMap<Source> glyphs = load();
        int[] codepoints = glyphs.m_284498_().toIntArray();
        UnihexGlyphIndex index = UnihexGlyphIndex.tryBuild(codepoints, glyphs::m_284412_, false);
        assertNotNull(index);
        assertEquals(codepoints.length, index.size());
        // The mod's own audit: metrics, rows, sheets, pixels through UnihexProvider.m_284448_, and
        // no glyph anywhere the provider has none.
        long before = UnihexGlyphAudit.verifiedProviders();
        // verifiedProviders is a running count that lasts across tests in the same JVM, so the
        // check compares against the value read just before this call, not against a fixed number.
        UnihexGlyphAudit.verify(glyphs, index);
        assertEquals(before + 1, UnihexGlyphAudit.verifiedProviders());

        // 'A' is 8 columns wide, lit from column 1 to 6: "0000000018242442427E424242420000".
        UnihexGlyphIndex.Glyph a = (UnihexGlyphIndex.Glyph) index.getGlyph('A');
        // The width is the lit span, columns 1 to 6. line returns a row left-aligned in 32 bits,
        // so row 9's byte 7E becomes 0x7E000000.
        assertEquals(6, a.width());
        assertEquals(4.0F, a.m_7403_());
        assertEquals(0x7E000000, a.line(9));
        // The test reads the pixels row-major at the 6-texel width. Index 9*6 is column 1 of row
        // 9, which is lit and gives opaque -1. Index 4*6 is column 1 of row 4 (byte 18), which is
        // unlit and gives 0.
        IntBuffer pixels = IntBuffer.allocate(6 * 16);
        a.writePixels(pixels);
        assertEquals(-1, pixels.get(9 * 6));
        assertEquals(0, pixels.get(4 * 6));
        // The same left alignment holds for the wide glyphs. E001's last row fills all 32 bits,
        // and E000's first 24-column row 00FF00 becomes 0x00FF0000.
        assertEquals(0xFFFFFFFF, ((UnihexGlyphIndex.Glyph) index.getGlyph(0xE001)).line(15));
        assertEquals(0x00FF0000, ((UnihexGlyphIndex.Glyph) index.getGlyph(0xE000)).line(0));
        // Rows are indexed 0 to 15, so row 16 falls outside the stored lines and throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> a.line(16));

        // The sheet a glyph bakes from: 2 texels per unit, 16 rows, coloured.
        SheetGlyphInfo[] sheet = new SheetGlyphInfo[1];
        // The stitcher only captures the sheet; its null return becomes the bake result, which the
        // test ignores.
        a.m_213604_(captured -> {
            sheet[0] = captured;
            return null;
        });
        assertEquals(6, sheet[0].m_213962_());
        assertEquals(16, sheet[0].m_213961_());
        // The edges differ by width over oversample in text units: 6 texels / 2 = 3.0.
        assertEquals(3.0F, sheet[0].m_231095_() - sheet[0].m_231094_());

        // A codepoint without a glyph gives null. A second lookup returns the very same Glyph
        // object. Codepoints below 0 or above 10FFFF are not mapped to null; they throw.
        assertNull(index.getGlyph(0x10FFFF));
        assertSame(a, index.getGlyph('A'));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> index.getGlyph(0x110000));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> index.getGlyph(-1));
    }

    @Test
    void buildRefusesWhatItCannotStoreExactly() throws Exception {
        CodepointMap<Source> glyphs = load();
        Source a = glyphs.m_284412_('A');
        // Each case breaks one rule tryBuild keeps: every codepoint appears once, lies within
        // 0..10FFFF and has a source glyph. Any break returns null rather than a partial index.
        assertNull(UnihexGlyphIndex.tryBuild(new int[] {'A', 'A'}, glyphs::m_284412_, false), "duplicate");
        assertNull(UnihexGlyphIndex.tryBuild(new int[] {'A', 0x110000}, cp -> a, false), "out of range");
        assertNull(UnihexGlyphIndex.tryBuild(new int[] {'A', -1}, cp -> a, false), "negative");
        assertNull(UnihexGlyphIndex.tryBuild(new int[] {'A', 0x10FFFF}, glyphs::m_284412_, false), "no glyph");

        // An anonymous LineData is none of the provider's own contents classes, so the index
        // cannot tell how its rows are stored and refuses it even with the modernFix flag set.
        UnihexProvider.LineData foreign = new UnihexProvider.LineData() {
            @Override
            public int m_284144_(int row) {
                return 0;
            }

            @Override
            public int m_284266_() {
                return 8;
            }
        };
        assertNull(build(foreign, true), "unknown contents class, even with ModernFix allowed");
        // IntContents takes the rows and a width. A width of 20 is refused outright. A 24-column
        // IntContents is refused once row 3 sets its lowest eight bits, which the test counts as
        // lying beyond those 24 columns.
        assertNull(build(contents("IntContents", new int[16], 20), false), "width 20");
        int[] rows = new int[16];
        rows[3] = 0x000000FF;
        assertNull(build(contents("IntContents", rows, 24), false), "bits past 24 columns");
        // ByteContents must carry exactly 16 rows; 16 rows with nothing lit still make an
        // acceptable glyph.
        assertNull(build(contents("ByteContents", (Object) new byte[8]), false), "8 rows instead of 16");
        assertNotNull(build(contents("ByteContents", (Object) new byte[16]), false), "16 empty rows");
    }

    private static UnihexGlyphIndex build(UnihexProvider.LineData data, boolean modernFix) {
        // Both codepoints share one Source spanning columns 0 to width-1. Its wrapped glyph is
        // null, so any metric call on this Source would throw a NullPointerException.
        Source source = new Source(null, data, 0, data.m_284266_() - 1);
        return UnihexGlyphIndex.tryBuild(new int[] {0x41, 0x4A8}, cp -> source, modernFix);
    }

    private static UnihexProvider.LineData contents(String type, Object... arguments) throws Exception {
        // Only the first declared constructor is tried, so the arguments must fit it. A class with
        // no declared constructor ends in an AssertionError naming the type.
        for (Constructor<?> constructor : Class.forName(PROVIDERS + type).getDeclaredConstructors()) {
            constructor.setAccessible(true);
            return (UnihexProvider.LineData) constructor.newInstance(arguments);
        }
        throw new AssertionError(type);
    }

    /** The shipped hex subset plus WIDE, read by the stand-in provider; each glyph seen as the access mixin shows it. */
    private static CodepointMap<Source> load() throws Exception {
        // WIDE starts with a newline, so its first record begins on a fresh line after the last
        // line of the shipped file.
        InputStream hex = new SequenceInputStream(
                UnihexProvider.class.getResourceAsStream("/assets/minecraft/font/unifont.hex"),
                new ByteArrayInputStream(WIDE.getBytes(StandardCharsets.US_ASCII)));
        UnihexProvider provider = new UnihexProvider.Definition(new ResourceLocation("minecraft:font/unifont.hex"))
                .m_285832_(hex);
        // The provider's private glyph map is read reflectively. For each codepoint, the original
        // glyph's contents and two column ints are copied into a Source; the first int becomes
        // left and the second right.
        CodepointMap<?> original = (CodepointMap<?>) field(UnihexProvider.class, "f_283901_").get(provider);
        Class<?> glyph = Class.forName(PROVIDERS + "Glyph");
        CodepointMap<Source> sources = new CodepointMap<>();
        for (int cp : original.m_284498_()) {
            Object value = original.m_284412_(cp);
            sources.put(cp, new Source((GlyphInfo) value,
                    (UnihexProvider.LineData) field(glyph, "f_283857_").get(value),
                    field(glyph, "f_283887_").getInt(value), field(glyph, "f_283848_").getInt(value)));
        }
        return sources;
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** An original provider glyph together with the fields UnihexGlyphAccessMixin exposes. */
    private record Source(GlyphInfo glyph, UnihexProvider.LineData runtimeMemory$contents, int runtimeMemory$left,
                          int runtimeMemory$right) implements GlyphInfo, UnihexGlyphIndex.SourceGlyph {
        /**
         * Metrics and baking pass straight to the original glyph. The record accessors, named as
         * the access mixin names its members, supply the UnihexGlyphIndex.SourceGlyph side.
         */
        @Override
        public float m_7403_() {
            return glyph.m_7403_();
        }

        @Override
        public float m_5645_() {
            return glyph.m_5645_();
        }

        @Override
        public float m_5619_() {
            return glyph.m_5619_();
        }

        @Override
        public BakedGlyph m_213604_(Function<SheetGlyphInfo, BakedGlyph> stitcher) {
            return glyph.m_213604_(stitcher);
        }
    }
}
