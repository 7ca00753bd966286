/*
 * STAND-IN for the Cg runtime's handle of the same name in the jogl jar, for the tests and the example
 * only: Cg's native library is not to be had here. See CgGL.
 */
package com.sun.opengl.cg;

public class CGtechnique {
    CGpass pass;
}
