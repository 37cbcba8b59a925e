// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderStateShard, written from what the RenderType
// and Oculus stand-ins use (the transparency state of a render type).
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency");
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");

    protected final String name;

    /**
     * Only a name is kept; Minecraft's shards also carry GL setup and clear actions.
     */
    protected RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name);
        }
    }
}
