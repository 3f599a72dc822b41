// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: the OpenGL context, a
// hidden 1x1 GLFW window. It needs a display (run under xvfb-run).
package uk.co.ixrerix.glok.backend

import org.lwjgl.glfw.GLFW
import org.lwjgl.opengl.GL

internal object GLContext {

    private var window = 0L

    /**
     * Makes the context on the first call, and makes it current on this thread.
     */
    fun makeCurrent() {
        if (window == 0L) {
            check(GLFW.glfwInit()) { "GLFW could not start: is there a display?" }
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE)
            window = GLFW.glfwCreateWindow(1, 1, "glok", 0L, 0L)
            check(window != 0L) { "No OpenGL window could be made" }
            GLFW.glfwMakeContextCurrent(window)
            GL.createCapabilities()
        } else if (GLFW.glfwGetCurrentContext() != window) {
            GLFW.glfwMakeContextCurrent(window)
            GL.createCapabilities()
        }
    }
}
