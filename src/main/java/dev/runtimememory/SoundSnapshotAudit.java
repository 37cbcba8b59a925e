/*
 * Checks, once per JVM, that a block snapshot answers exactly like the chunk map it was built
 * from. verifyOnce reaches the snapshot's public getChunk(int, int) by reflection and checks that
 * each original chunk comes back as the same object. It then probes block, fluid and block-entity
 * lookups through verifyPosition at fixed heights, fixed coordinate boundaries and 4096 seeded
 * random positions. Any mismatch throws IllegalStateException; a pass prints the number of checks.
 */
package dev.runtimememory;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class SoundSnapshotAudit {
	private static final AtomicBoolean VERIFIED = new AtomicBoolean();

	private SoundSnapshotAudit() {}

	public static void verifyOnce(BlockGetter snapshot, Map<ChunkPos, ChunkAccess> original) {
		// An empty map returns without claiming the flag, so a later non-empty call still runs;
		// once the flag is claimed, a failed audit is not retried.
		if (original.isEmpty() || !VERIFIED.compareAndSet(false, true)) return;
		int checks = 0;
		try {
			Method getChunk = snapshot.getClass().getMethod("getChunk", int.class, int.class);
			int min = snapshot.m_141937_();
			int max = snapshot.m_151558_();
			// These heights straddle the snapshot's min and max values, and some lie outside them.
			int[] heights = {min - 17, min - 1, min, min + 15, min + 16, 0, 15, 16, 63, max - 1, max, max + 17};
			for (var entry : original.entrySet()) {
				ChunkPos pos = entry.getKey();
				require(getChunk.invoke(snapshot, pos.f_45578_, pos.f_45579_) == entry.getValue(), "chunk identity");
				checks++;
				for (int y : heights) {
					for (int offset : new int[] {0, 7, 15}) {
						checks += verifyPosition(snapshot, original, new BlockPos((pos.f_45578_ << 4) + offset, y, (pos.f_45579_ << 4) + offset));
					}
				}
			}
			var random = new Random(20261023L);
			int[] boundaries = {-134217728, -1875000, -17, -16, -1, 0, 1, 15, 16, 17, 1875000};
			for (int x : boundaries) {
				for (int z : boundaries) {
					// Chunks absent from the map must come back from getChunk as null.
					require(getChunk.invoke(snapshot, x, z) == original.get(new ChunkPos(x, z)), "missing/signed chunk");
					checks++;
					for (int y : heights) checks += verifyPosition(snapshot, original, new BlockPos(x, y, z));
				}
			}
			for (int i = 0; i < 4096; i++) {
				// Y ranges from min - 32 to max + 31, and x and z from -256 to 256; the fixed seed
				// makes every run probe the same positions.
				checks += verifyPosition(snapshot, original, new BlockPos(random.nextInt(513) - 256, min - 32 + random.nextInt(max - min + 64), random.nextInt(513) - 256));
			}
			System.out.println("[Runtime Memory] Sound snapshot audit passed: " + checks + " identity/bounds/block/fluid/entity checks, " + original.size() + " chunks");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Sound Physics snapshot audit could not inspect pinned getChunk", e);
		}
	}

	private static int verifyPosition(BlockGetter snapshot, Map<ChunkPos, ChunkAccess> original, BlockPos pos) {
		var chunk = original.get(new ChunkPos(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
		// Positions for which m_151570_ holds, or whose chunk is absent, must read as the fixed
		// default block and fluid states; the identity comparison requires the very same state
		// instances.
		boolean unavailable = snapshot.m_151570_(pos) || chunk == null;
		BlockState block = unavailable ? Blocks.f_50626_.m_49966_() : chunk.m_8055_(pos);
		FluidState fluid = unavailable ? Fluids.f_76191_.m_76145_() : chunk.m_6425_(pos);
		require(snapshot.m_8055_(pos) == block, "block at " + pos);
		require(snapshot.m_6425_(pos) == fluid, "fluid at " + pos);
		require(snapshot.m_7702_(pos) == (chunk == null ? null : chunk.m_7702_(pos)), "entity at " + pos);
		return 3;
	}

	private static void require(boolean condition, String description) {
		if (!condition) throw new IllegalStateException("Sound Physics snapshot audit failed: " + description);
	}
}
