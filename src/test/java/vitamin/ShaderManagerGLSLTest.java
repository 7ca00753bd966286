/*
 * Checks the manager's GLSL paths against StubGL, which records shader objects, programs, link
 * parameters and uniform values instead of drawing. The helpers map a manager index to the stub's
 * program record and to the types of its attached shaders, and printedToErr captures what a call
 * writes to System.err. The tests cover compiling, linking and validating two stages, the geometry
 * stage's link parameters, uniforms set through the active shader up to disable and release, and a
 * missing stage file.
 */
package vitamin;

import static org.junit.Assert.*;

import gl.StubGL;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.media.opengl.GL;

import org.junit.Test;

public class ShaderManagerGLSLTest {
    /**
     * These paths are relative, so the tests must run from the project's root.
     */
    static final String VERT = "example/shaders/simple.vert";
    static final String FRAG = "example/shaders/simple.frag";
    static final String GEOM = "example/shaders/simple.geom";

    StubGL stub = new StubGL();
    ShaderManager manager = new ShaderManager(stub.gl);

    /**
     * Looks up the stub's record by the GL program id that the shader holds. It works only for
     * GLSL indices because of the cast.
     */
    StubGL.Program program(int idx) {
        return stub.programs.get(((ShaderGLSL) manager.getShaderByIdx(idx)).getProgram());
    }

    int[] attachedTypes(int idx) {
        // The types come back in attach order, so the arrays compared below also check the order
        // of the stages.
        return program(idx).attached.stream().mapToInt(id -> stub.shaders.get(id).type).toArray();
    }

    /** what the call prints to System.err */
    static String printedToErr(Runnable call) {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so each printed line reaches the buffer at once.
        System.setErr(new PrintStream(printed, true));
        try {
            call.run();
        }
        finally {
            System.setErr(err);
        }
        return printed.toString();
    }

    @Test
    public void vertexAndFragmentProgramIsCompiledLinkedAndValidated() throws Exception {
        // Indices are handed out in the order shaders are added, starting at 0.
        assertEquals(0, manager.addShader("a", VERT, FRAG));
        assertEquals(1, manager.addShader("b", VERT, FRAG));
        assertEquals(2, manager.getNumShaders());

        StubGL.Program p = program(1);
        assertArrayEquals(new int[]{GL.GL_VERTEX_SHADER, GL.GL_FRAGMENT_SHADER}, attachedTypes(1));
        assertEquals(Files.readString(Paths.get(VERT)), stub.shaders.get(p.attached.get(0)).source);
        assertEquals(Files.readString(Paths.get(FRAG)), stub.shaders.get(p.attached.get(1)).source);
        assertTrue(p.linked);
        assertTrue(p.validated);
    }

    @Test
    public void geometryProgramGetsItsParametersBeforeLinking() {
        int idx = manager.addShader("g", VERT, FRAG, GEOM, GL.GL_TRIANGLES, GL.GL_LINE_STRIP);

        // The geometry stage is attached between the vertex stage and the fragment stage.
        assertArrayEquals(new int[]{GL.GL_VERTEX_SHADER, GL.GL_GEOMETRY_SHADER_EXT, GL.GL_FRAGMENT_SHADER},
                attachedTypes(idx));
        StubGL.Program p = program(idx);
        assertTrue(p.linked);
        assertEquals(GL.GL_TRIANGLES, (int) p.linkedParameters.get(GL.GL_GEOMETRY_INPUT_TYPE_EXT));
        assertEquals(GL.GL_LINE_STRIP, (int) p.linkedParameters.get(GL.GL_GEOMETRY_OUTPUT_TYPE_EXT));
        // No output vertex count is passed to addShader, yet the linked program holds StubGL's
        // maximum.
        assertEquals(StubGL.MAX_GEOMETRY_OUTPUT_VERTICES, (int) p.linkedParameters.get(GL.GL_GEOMETRY_VERTICES_OUT_EXT));
    }

    @Test
    public void enabledShaderTakesParametersUntilDisabled() {
        manager.addShader("a", VERT, FRAG);
        int idx = manager.addShader("b", VERT, FRAG);
        StubGL.Program p = program(idx);
        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

        manager.enable(idx);
        assertSame(manager.getShaderByIdx(idx), manager.getActiveShader());
        assertEquals(((ShaderGLSL) manager.getShaderByIdx(idx)).getProgram(), stub.current);
        manager.setParameter1f("intensity", 2.0f);
        // Setters that take arrays are reached through the active shader itself, not through the
        // manager.
        manager.getActiveShader().setParameter4fv("tint", new float[]{1.0f, 0.5f, 0.25f, 1.0f});
        manager.getActiveShader().setParameter3fv("light", new float[]{0.0f, 1.0f, 0.0f});
        manager.getActiveShader().setParameter1fv("weight", new float[]{0.5f});
        manager.setParameter4x4f("transform", identity);
        manager.setTextureParameter("tex", 3);
        assertArrayEquals(new float[]{2.0f}, p.uniform("intensity"), 0);
        assertArrayEquals(new float[]{1.0f, 0.5f, 0.25f, 1.0f}, p.uniform("tint"), 0);
        assertArrayEquals(new float[]{0.0f, 1.0f, 0.0f}, p.uniform("light"), 0);
        assertArrayEquals(new float[]{0.5f}, p.uniform("weight"), 0);
        assertArrayEquals(identity, p.uniform("transform"), 0);
        // The texture unit is stored as the uniform's value, so unit 3 reads back from the stub as
        // 3.0.
        assertArrayEquals(new float[]{3.0f}, p.uniform("tex"), 0);

        // The current program is cleared by hand before enabling the same index again.
        stub.gl.glUseProgram(0);
        manager.enable(idx);
        assertEquals("a second enable of the same index is ignored", 0, stub.current);

        manager.disable();
        assertNull(manager.getActiveShader());
        assertNull(manager.getActiveEffect());
        // After disable there is no active shader for the setter to reach, so the old value stays.
        manager.setParameter1f("intensity", 9.0f);
        assertArrayEquals(new float[]{2.0f}, p.uniform("intensity"), 0);

        manager.release();
        assertEquals(0, manager.getNumShaders());
    }

    @Test
    public void missingVertexFileLeavesTheStageOut() {
        int[] idx = new int[1];
        String printed = printedToErr(() -> idx[0] = manager.addShader("m", "example/shaders/missing.vert", FRAG));

        // The missing vertex file is reported, yet the program is still built and linked from the
        // fragment stage alone.
        assertTrue(printed.contains("Vertex: 'example/shaders/missing.vert' not found!"));
        assertArrayEquals(new int[]{GL.GL_FRAGMENT_SHADER}, attachedTypes(idx[0]));
        assertTrue(program(idx[0]).linked);
    }
}
