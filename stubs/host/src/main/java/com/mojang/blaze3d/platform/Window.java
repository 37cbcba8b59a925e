// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.Window, written from the runtime_memory mod's calls:
// the GLFW window with its OpenGL context, framebuffer size and focus.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

public final class Window {
    private final long handle;
    private int framebufferWidth;
    private int framebufferHeight;
    private volatile boolean focused;
    private Runnable resizeListener = () -> { };

    /**
     * Takes only size and title and initialises GLFW itself, unlike Minecraft's Window, whose
     * constructor takes an event handler, screen manager and display data.
     */
    public Window(int width, int height, String title) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not be initialised (no display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        handle = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("GLFW could not create a window with an OpenGL 3.2 core context");
        }
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        int[] w = new int[1];
        int[] h = new int[1];
        GLFW.glfwGetFramebufferSize(handle, w, h);
        framebufferWidth = w[0];
        framebufferHeight = h[0];
        focused = GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_FOCUSED) == GLFW.GLFW_TRUE;
        GLFW.glfwSetFramebufferSizeCallback(handle, (window, newWidth, newHeight) -> {
            framebufferWidth = newWidth;
            framebufferHeight = newHeight;
            GL11.glViewport(0, 0, newWidth, newHeight);
            resizeListener.run();
        });
        GLFW.glfwSetWindowFocusCallback(handle, (window, gained) -> focused = gained);
    }

    public long m_85439_() {
        return handle;
    }

    public int m_85441_() {
        return framebufferWidth;
    }

    public int m_85442_() {
        return framebufferHeight;
    }

    public void setResizeListener(Runnable listener) {
        resizeListener = listener;
    }

    public boolean isFocused() {
        return focused;
    }

    public void updateVsync(boolean vsync) {
        GLFW.glfwSwapInterval(vsync ? 1 : 0);
    }

    public boolean shouldClose() {
        return GLFW.glfwWindowShouldClose(handle);
    }

    public void updateDisplay() {
        GLFW.glfwSwapBuffers(handle);
        GLFW.glfwPollEvents();
    }

    public void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
