// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options, written from the runtime_memory mod's calls.
package net.minecraft.client;

public class Options {
    /** Frame-rate limit values at or above this one mean unlimited. */
    public static final int UNLIMITED_FRAMERATE = 260;
    private final OptionInstance<Boolean> enableVsync;
    /**
     * A change does nothing here, while Minecraft passes the new limit on to the window.
     */
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120, value -> { });
    /** Chunks sent around the player. The stand-in starts at 2 (a 5x5 area) to keep its start-up short. */
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(2, value -> { });

    public Options(Minecraft minecraft) {
        enableVsync = new OptionInstance<>(true, value -> minecraft.m_91268_().updateVsync(value));
    }

    public OptionInstance<Boolean> m_231817_() {
        return enableVsync;
    }

    public OptionInstance<Integer> m_232035_() {
        return framerateLimit;
    }

    public OptionInstance<Integer> m_231984_() {
        return renderDistance;
    }
}
