/*
 * Computes once, at class initialization, whether three specific compact Unihex class files are
 * visible through the loader of UnihexProvider and each match a pinned SHA-256 digest. MODERNFIX
 * is true only when all three match, and UnihexGlyphAudit.recordCompacted prints it.
 */
package dev.runtimememory;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import net.minecraft.client.gui.font.providers.UnihexProvider;

/** Detects ModernFix's compact Unihex classes by their pinned SHA-256 hashes. */
public final class UnihexGlyphCompatibility {
    /**
     * The && chain stops at the first mismatch, so later class files are not read.
     */
    public static final boolean MODERNFIX = matches("CompactUnihexContents",
            "115ce14343b148f5b8c356f6f5744ed2bbf2871af2b622da272abd33a7d5af63")
            && matches("CompactUnihexContents$Bytes",
                    "a632fdc9583fbc93f249a3c464714018a80d0253cd9ded3ac386f8747e2a793e")
            && matches("CompactUnihexContents$Shorts",
                    "172adc5a23195e286890cdcd527205c1e6277950f1f931227934fc20f61975b3");

    private UnihexGlyphCompatibility() {
    }

    /**
     * Returns false for a missing resource, a read error or an unavailable digest algorithm, never
     * throwing from the static initializer.
     */
    private static boolean matches(String name, String sha256) {
        String path = "org/embeddedt/modernfix/render/font/" + name + ".class";
        try (InputStream input = UnihexProvider.class.getClassLoader().getResourceAsStream(path)) {
            return input != null && HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(input.readAllBytes())).equals(sha256);
        } catch (IOException | NoSuchAlgorithmException exception) {
            return false;
        }
    }
}
