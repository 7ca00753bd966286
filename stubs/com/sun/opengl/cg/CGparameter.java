/*
 * STAND-IN for the Cg runtime's handle of the same name in the jogl jar, for the tests and the example
 * only: Cg's native library is not to be had here. See CgGL.
 */
package com.sun.opengl.cg;

public class CGparameter {
    public final String name;
    public final String semantic;
    public float[] values;
    /** the state matrix and its transform, -1 while none is set */
    public int matrix = -1;
    public int matrixType = -1;

    CGparameter(String name, String semantic) {
        this.name = name;
        this.semantic = semantic;
    }
}
