// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexSorting, written from the runtime_memory mod's calls:
// orders quads by their sorting points.
package com.mojang.blaze3d.vertex;

import it.unimi.dsi.fastutil.ints.IntArrays;

import org.joml.Vector3f;

public interface VertexSorting {
    /** Farthest quad from the origin first, so nearer translucent quads are drawn over it; ties keep their order. */
    VertexSorting f_276450_ = points -> {
        float[] distances = new float[points.length];
        int[] order = new int[points.length];
        for (int i = 0; i < points.length; i++) {
            distances[i] = points[i].lengthSquared();
            order[i] = i;
        }
        IntArrays.mergeSort(order, (left, right) -> Float.compare(distances[right], distances[left]));
        return order;
    };

    int[] sort(Vector3f[] points);
}
