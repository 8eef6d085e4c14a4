/*
 * Single-method interface for picking an EGL configuration for a given EGL display.
 */
package com.welviria.Graphics;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public interface EglConfigChooser {
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
