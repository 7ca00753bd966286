/*
 * The library's example. It does the host's part with the GL and Cg stand-ins from stubs/ (there is
 * no GPU here): hands a GL to a ShaderManager, adds a GLSL program, one with a geometry stage and a
 * CgFX effect, drives them, and prints what the stand-ins then hold. Run it from the project's root.
 */
import com.sun.opengl.cg.CGparameter;
import com.sun.opengl.cg.CgGL;

import gl.StubGL;

import java.util.Arrays;

import javax.media.opengl.GL;

import vitamin.ShaderGLSL;
import vitamin.ShaderManager;

public class Example {

    public static void main(String[] args) {
        // Shaders live on the GL handed to the manager here; stub keeps what that GL was told, for
        // the prints at the end.
        StubGL stub = new StubGL();
        ShaderManager manager = new ShaderManager(stub.gl);
        String dir = "example/shaders/";

        int plain = manager.addShader("plain", dir + "simple.vert", dir + "simple.frag");
        // The last two arguments are the geometry stage's input and output primitive types.
        manager.addShader("geometry", dir + "simple.vert", dir + "simple.frag", dir + "simple.geom",
                GL.GL_TRIANGLES, GL.GL_TRIANGLE_STRIP);

        manager.enable(plain);
        manager.setTextureParameter("tex", 0);
        manager.setParameter4f("tint", 1.0f, 0.5f, 0.25f, 1.0f);
        manager.setParameter1f("intensity", 2.0f);
        manager.setParameter4x4f("transform", new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
        manager.disable();

        // The two GLSL programs took indices 0 and 1, so the effect gets 2.
        int effect = manager.addEffect("effect", dir + "simple.cgfx");
        manager.enable(effect);
        manager.setParameterSemantic("TIME", 0.5f);
        // 12 and 101: the model-view-projection matrix, inverted
        manager.setParameter4x4fBySemantic("WorldViewProjection", 12, 101);
        // statePass is set only while the effect is enabled, so this lookup must come before
        // disable.
        CGparameter time = CgGL.cgGetEffectParameterBySemantic(CgGL.statePass.effect, "TIME");
        CGparameter matrix = CgGL.cgGetEffectParameterBySemantic(CgGL.statePass.effect, "WorldViewProjection");
        System.out.println("\nWhat Cg holds while the effect is enabled: " + time.name + " = " + Arrays.toString(time.values)
                + ", " + matrix.name + " = state matrix " + matrix.matrix + " with transform " + matrix.matrixType);
        manager.disable();

        System.out.println("\nWhat the GL holds:");
        // Every index below the effect's is a GLSL program, which the cast needs; adding a Cg
        // shader earlier would break it.
        for (int i = 0; i < effect; i++) {
            ShaderGLSL shader = (ShaderGLSL) manager.getShaderByIdx(i);
            StubGL.Program program = stub.programs.get(shader.getProgram());
            System.out.println("shader " + i + ": program " + shader.getProgram() + ", linked " + program.linked
                    + ", validated " + program.validated + ", geometry parameters " + program.linkedParameters);
            for (int id : program.attached) {
                System.out.println("  shader object " + id + " (type 0x" + Integer.toHexString(stub.shaders.get(id).type)
                        + "): " + stub.shaders.get(id).source.split("\n").length + " lines");
            }
            for (String uniform : program.locations.keySet()) {
                System.out.println("  uniform " + uniform + " = " + Arrays.toString(program.uniform(uniform)));
            }
        }
    }
}
