// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.font.providers.UnihexProvider (with its nested Glyph,
// Definition, LineData, ByteContents, ShortContents, IntContents), written from the runtime_memory mod's calls and the
// shapes its UnihexGlyph*Mixin mixins name (runtime field/method names only).
package net.minecraft.client.gui.font.providers;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.GlyphProvider;
import com.mojang.blaze3d.font.SheetGlyphInfo;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import net.minecraft.client.gui.font.CodepointMap;
import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.system.MemoryUtil;

/** Glyphs read from a GNU Unifont ".hex" file: one 16-row bitmap, 8 to 32 columns wide, per codepoint. */
public class UnihexProvider implements GlyphProvider {
    /** glyphs */
    private final CodepointMap<Glyph> f_283901_;

    UnihexProvider(CodepointMap<Glyph> glyphs) {
        this.f_283901_ = glyphs;
    }

    @Override
    public GlyphInfo m_214022_(int codepoint) {
        return f_283901_.m_284412_(codepoint);
    }

    @Override
    public IntSet m_6990_() {
        return f_283901_.m_284498_();
    }

    /** unpackBitsToBytes: columns left..right of each of the 16 rows, one RGBA int per pixel (-1 set, 0 clear). */
    private static void m_284448_(IntBuffer pixels, LineData data, int left, int right) {
        for (int row = 0; row < 16; row++) {
            int line = data.m_284144_(row);
            for (int column = left; column <= right; column++) {
                int bit = 31 - column;
                pixels.put(bit >= 0 && bit < 32 && (line >>> bit & 1) != 0 ? -1 : 0);
            }
        }
    }

    /** One row per call, left-aligned in an int (column c at bit 31 - c). */
    public interface LineData {
        /** line */
        int m_284144_(int row);

        /** bitWidth */
        int m_284266_();
    }

    record ByteContents(byte[] contents) implements LineData {
        @Override
        public int m_284144_(int row) {
            return contents[row] << 24;
        }

        @Override
        public int m_284266_() {
            return 8;
        }
    }

    record ShortContents(short[] contents) implements LineData {
        @Override
        public int m_284144_(int row) {
            return contents[row] << 16;
        }

        @Override
        public int m_284266_() {
            return 16;
        }
    }

    /** Rows already left-aligned; bitWidth is 24 or 32. */
    record IntContents(int[] contents, int bitWidth) implements LineData {
        @Override
        public int m_284144_(int row) {
            return contents[row];
        }

        @Override
        public int m_284266_() {
            return bitWidth;
        }
    }

    static final class Glyph implements GlyphInfo {
        /** contents */
        private final LineData f_283857_;
        /** left: first lit column */
        private final int f_283887_;
        /** right: last lit column */
        private final int f_283848_;

        Glyph(LineData contents, int left, int right) {
            this.f_283857_ = contents;
            this.f_283887_ = left;
            this.f_283848_ = right;
        }

        int width() {
            return f_283848_ - f_283887_ + 1;
        }

        @Override
        public float m_7403_() {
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

        @Override
        public BakedGlyph m_213604_(Function<SheetGlyphInfo, BakedGlyph> stitcher) {
            return stitcher.apply(new SheetGlyphInfo() {
                @Override
                public float m_213963_() {
                    return 2.0F;
                }

                @Override
                public int m_213962_() {
                    return width();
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
                public void m_213958_(int x, int y) {
                    IntBuffer pixels = MemoryUtil.memAllocInt(width() * 16);
                    m_284448_(pixels, f_283857_, f_283887_, f_283848_);
                    pixels.rewind();
                    GlStateManager.upload(0, x, y, width(), 16, NativeImage.Format.RGBA, pixels, MemoryUtil::memFree);
                }
            });
        }
    }

    /** A "unihex" entry of a font definition: where its .hex file lies, and the parser of that file. */
    public static final class Definition {
        private final ResourceLocation hexFile;

        /**
         * Minecraft's Definition also holds a list of size overrides, each giving fixed left and
         * right columns for a range of codepoints; this stub keeps only the hex file.
         */
        public Definition(ResourceLocation hexFile) {
            this.hexFile = hexFile;
        }

        public ResourceLocation hexFile() {
            return hexFile;
        }

        /** loadData: parses "CODEPOINT:HEXBITS" lines; 32, 64, 96 or 128 hex digits give widths 8, 16, 24, 32. */
        public UnihexProvider m_285832_(InputStream input) throws IOException {
            // Minecraft's loadData reads the stream as a zip archive, parses each ".hex" entry
            // inside it and then applies the size overrides to the glyph widths; this stub parses
            // the stream itself as one plain ".hex" text and applies no overrides.
            CodepointMap<Glyph> glyphs = new CodepointMap<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.US_ASCII));
            int number = 0;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                number++;
                if (line.isBlank()) {
                    continue;
                }
                int colon = line.indexOf(':');
                int codepoint = colon < 1 || colon > 6 ? -1 : parseHex(line, 0, colon);
                if (codepoint < 0 || codepoint > Character.MAX_CODE_POINT) {
                    throw new IOException("Unihex line " + number + ": bad codepoint in " + line);
                }
                LineData data = contents(line.substring(colon + 1).trim(), number);
                int lit = 0;
                for (int row = 0; row < 16; row++) {
                    lit |= data.m_284144_(row);
                }
                // An empty bitmap (a space) keeps half its cell as its advance.
                int left = lit == 0 ? 0 : Integer.numberOfLeadingZeros(lit);
                int right = lit == 0 ? data.m_284266_() / 2 - 1 : 31 - Integer.numberOfTrailingZeros(lit);
                if (glyphs.put(codepoint, new Glyph(data, left, right)) != null) {
                    throw new IOException("Unihex line " + number + ": codepoint repeated " + Integer.toHexString(codepoint));
                }
            }
            return new UnihexProvider(glyphs);
        }

        private static LineData contents(String bits, int number) throws IOException {
            int digits = bits.length() / 16;
            if (bits.length() % 16 != 0 || digits < 2 || digits > 8 || digits % 2 != 0) {
                throw new IOException("Unihex line " + number + ": " + bits.length() + " hex digits is no glyph size");
            }
            int[] rows = new int[16];
            for (int row = 0; row < 16; row++) {
                rows[row] = parseHex(bits, row * digits, row * digits + digits);
            }
            LineData data;
            if (digits == 2) {
                byte[] bytes = new byte[16];
                for (int row = 0; row < 16; row++) {
                    bytes[row] = (byte) rows[row];
                }
                data = new ByteContents(bytes);
            } else if (digits == 4) {
                short[] shorts = new short[16];
                for (int row = 0; row < 16; row++) {
                    shorts[row] = (short) rows[row];
                }
                data = new ShortContents(shorts);
            } else {
                for (int row = 0; row < 16; row++) {
                    rows[row] <<= 32 - digits * 4;
                }
                data = new IntContents(rows, digits * 4);
            }
            return data;
        }

        /** Hex value of text[from, to), at most 8 digits. */
        private static int parseHex(String text, int from, int to) throws IOException {
            int value = 0;
            for (int i = from; i < to; i++) {
                int digit = Character.digit(text.charAt(i), 16);
                if (digit < 0) {
                    throw new IOException("Unihex: bad hex digit in " + text);
                }
                value = value << 4 | digit;
            }
            return value;
        }
    }
}
