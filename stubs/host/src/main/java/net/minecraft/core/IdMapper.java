// Stand-in for Minecraft 1.20.1's net.minecraft.core.IdMapper, written from the runtime_memory mod's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Ids handed out in order of addition; values compared by identity. */
public class IdMapper<T> implements IdMap<T> {
    private final Map<T, Integer> ids;
    private final List<T> values;

    public IdMapper(int expectedSize) {
        this.ids = new IdentityHashMap<>(expectedSize);
        this.values = new ArrayList<>(expectedSize);
    }

    /** add: gives the value the next id. */
    public void m_122667_(T value) {
        int id = values.size();
        ids.put(value, id);
        values.add(value);
    }

    @Override
    public int m_7447_(T value) {
        Integer id = ids.get(value);
        return id == null ? DEFAULT : id;
    }

    @Override
    public T m_7942_(int id) {
        return id >= 0 && id < values.size() ? values.get(id) : null;
    }

    @Override
    public int m_13562_() {
        return ids.size();
    }

    @Override
    public Iterator<T> iterator() {
        return values.iterator();
    }
}
