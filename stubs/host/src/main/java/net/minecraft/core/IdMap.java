// Stand-in for Minecraft 1.20.1's net.minecraft.core.IdMap, written from the runtime_memory mod's calls.
package net.minecraft.core;

/** Two-way mapping between values and small integer ids. */
public interface IdMap<T> extends Iterable<T> {
    int DEFAULT = -1;

    /** getId: the value's id, or -1 when absent. */
    int m_7447_(T value);

    /** byId: the value with that id, or null. */
    T m_7942_(int id);

    /** size */
    int m_13562_();
}
