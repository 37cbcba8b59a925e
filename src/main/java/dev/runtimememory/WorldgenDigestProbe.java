/*
 * Hashes generated terrain once. A client tick listener waits until a singleplayer world is
 * loaded, then queues one job on the integrated server. The job runs SHA-256 over every block
 * state and every 4×4×4 biome entry of chunks 64,64 and 65,64 in the three levels listed in run.
 * It writes the six hex digests through ProbeReports, and the submitted flag keeps the job from
 * being queued twice.
 */
package dev.runtimememory;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

final class WorldgenDigestProbe {
    private final Path output;
    private boolean submitted;

    private WorldgenDigestProbe(final Path output) {
        this.output = output;
    }

    /**
     * Refuses to run alongside the FPS probe; the output property must be set, because Path.of
     * throws NullPointerException on null.
     */
    static void install() {
        if (System.getProperty("runtimememory.frameProbe.output") != null) {
            throw new IllegalArgumentException("Run worldgen acceptance separately from FPS sampling");
        }
        WorldgenDigestProbe probe = new WorldgenDigestProbe(
                Path.of(System.getProperty("runtimememory.worldgenProbe.output"))
        );
        MinecraftForge.EVENT_BUS.addListener(probe::onTick);
    }

    private void onTick(final TickEvent.ClientTickEvent event) {
        // Acts only in the END phase, and only until a job has been submitted.
        if (submitted || event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        // Keeps waiting while the player or level is missing or m_91265_ returns non-null.
        if (client.f_91074_ == null || client.f_91073_ == null || client.m_91265_() != null) {
            return;
        }
        IntegratedServer server = client.m_91092_();
        if (server == null) {
            throw new IllegalStateException("Worldgen probe requires a disposable singleplayer world");
        }
        // Set on the client thread before queueing, so ticks that arrive while the server job is
        // still running cannot queue a second job.
        submitted = true;
        server.execute(() -> run(server));
    }

    private void run(final MinecraftServer server) {
        Map<String, String> hashes = new LinkedHashMap<>();
        // Keyed by instance identity, so each state object is turned into UTF-8 bytes of its
        // toString once across all six chunks.
        Map<BlockState, byte[]> stateNames = new IdentityHashMap<>();
        for (ResourceKey<Level> dimension : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                throw new IllegalStateException("Missing dimension " + dimension.m_135782_());
            }
            // A fresh digest per chunk, so each entry in hashes covers exactly one chunk.
            for (int x : new int[] {64, 65}) {
                MessageDigest digest = sha256();
                LevelChunk chunk = level.m_6325_(x, 64);
                for (LevelChunkSection section : chunk.m_7103_()) {
                    // Blocks are fed y, then z, then x, 4096 per section, then the 64 biome keys;
                    // any change to this order changes every digest.
                    for (int by = 0; by < 16; by++) {
                        for (int bz = 0; bz < 16; bz++) {
                            for (int bx = 0; bx < 16; bx++) {
                                BlockState state = section.m_62982_(bx, by, bz);
                                byte[] name = stateNames.computeIfAbsent(
                                        state,
                                        value -> value.toString().getBytes(StandardCharsets.UTF_8)
                                );
                                append(digest, name);
                            }
                        }
                    }
                    for (int by = 0; by < 4; by++) {
                        for (int bz = 0; bz < 4; bz++) {
                            for (int bx = 0; bx < 4; bx++) {
                                // A biome entry without a key throws from orElseThrow and ends the
                                // run before any report is written.
                                ResourceKey<Biome> biome = section.m_187996_()
                                        .m_63087_(bx, by, bz)
                                        .m_203543_()
                                        .orElseThrow();
                                append(digest, biome.m_135782_().toString().getBytes(StandardCharsets.UTF_8));
                            }
                        }
                    }
                }
                // The key joins the level's location with the chunk, e.g. the second chunk's key
                // ends in ":65,64".
                hashes.put(
                        dimension.m_135782_() + ":" + x + ",64",
                        HexFormat.of().formatHex(digest.digest())
                );
            }
        }
        try {
            // passed is always true here, because any failure above throws before this point.
            ProbeReports.write(output, Map.of(
                    "chunks", hashes,
                    "passed", true,
                    "method", "All block states and quart biomes in six full chunks; overworld/nether/end"
            ));
        } catch (final IOException error) {
            throw new IllegalStateException("Cannot write worldgen digest", error);
        }
        LogUtils.getLogger().info("Runtime Memory worldgen probe completed: {} chunks", hashes.size());
    }

    private static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (final NoSuchAlgorithmException impossible) {
            throw new AssertionError(impossible);
        }
    }

    // Length-prefixed so adjacent values cannot run together in the digest
    private static void append(final MessageDigest digest, final byte[] value) {
        // The length goes in as two big-endian bytes: 300 becomes 0x01, then 0x2C.
        digest.update((byte) (value.length >>> 8));
        digest.update((byte) value.length);
        digest.update(value);
    }
}
