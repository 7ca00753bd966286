/*
 * Checks the manager's Cg paths against the stub Cg runtime. An added effect becomes the active
 * effect, sets its pass and takes values by semantic. A ShaderCG loaded by hand and then added
 * binds both programs and takes values by name. A missing effect file prints the Cg error. Each
 * test gets a fresh StubGL and ShaderManager through the fields, but CgGL's state is reached
 * through static fields.
 */
package vitamin;

import static org.junit.Assert.*;

import com.sun.opengl.cg.CGparameter;
import com.sun.opengl.cg.CGprogram;
import com.sun.opengl.cg.CgGL;

import gl.StubGL;

import org.junit.Test;

public class ShaderManagerCgTest {
    StubGL stub = new StubGL();
    ShaderManager manager = new ShaderManager(stub.gl);

    /**
     * Reads the parameter back from the effect whose pass is currently set, so this only works
     * between enable and disable.
     */
    CGparameter bySemantic(String semantic) {
        return CgGL.cgGetEffectParameterBySemantic(CgGL.statePass.effect, semantic);
    }

    @Test
    public void effectSetsItsPassAndTakesParametersBySemantic() {
        int glsl = manager.addShader("glsl", ShaderManagerGLSLTest.VERT, ShaderManagerGLSLTest.FRAG);
        int idx = manager.addEffect("fx", "example/shaders/simple.cgfx");

        // Enabling a GLSL shader first shows that only an effect becomes the active effect.
        manager.enable(glsl);
        assertNull(manager.getActiveEffect());

        manager.enable(idx);
        assertSame(manager.getShaderByIdx(idx), manager.getActiveEffect());
        assertNotNull(CgGL.statePass);
        manager.setParameterSemantic("TIME", 0.5f);
        manager.setParameter4x4fBySemantic("WorldViewProjection", 12, 101);
        assertArrayEquals(new float[]{0.5f}, bySemantic("TIME").values, 0);
        assertEquals("Time", bySemantic("TIME").name);
        // The call passed 12 and 101, yet Cg holds 7 and 2, so the manager maps the ids before
        // they reach the effect.
        assertEquals(7, bySemantic("WorldViewProjection").matrix);
        assertEquals(2, bySemantic("WorldViewProjection").matrixType);

        manager.disable();
        assertNull(CgGL.statePass);
    }

    @Test
    public void cgProgramsAreBoundAndTakeParametersByName() {
        ShaderCG cg = new ShaderCG(stub.gl, "cg");
        cg.load("src/test/cg/simple_vert.cg", "src/test/cg/simple_frag.cg");
        int idx = manager.addShader(cg);

        manager.enable(idx);
        assertTrue(CgGL.enabledProfiles.contains(CgGL.CG_PROFILE_ARBVP1));
        assertTrue(CgGL.enabledProfiles.contains(CgGL.CG_PROFILE_ARBFP1));
        CGprogram vertex = CgGL.boundPrograms.get(CgGL.CG_PROFILE_ARBVP1);
        CGprogram fragment = CgGL.boundPrograms.get(CgGL.CG_PROFILE_ARBFP1);
        assertTrue(vertex.loaded && fragment.loaded);

        manager.setParameter3f("lightColor", 1.0f, 0.5f, 0.0f);
        manager.setParameter4x4f("modelViewProj", 12, 0);
        assertArrayEquals(new float[]{1.0f, 0.5f, 0.0f}, CgGL.cgGetNamedParameter(fragment, "lightColor").values, 0);
        assertEquals(12, CgGL.cgGetNamedParameter(vertex, "modelViewProj").matrix);

        manager.disable();
        assertTrue(CgGL.enabledProfiles.isEmpty());
    }

    @Test
    public void missingEffectFilePrintsTheCgError() {
        // An array lets the lambda store the returned index, and the -1 shows whether the call
        // returned at all.
        int[] idx = {-1};
        String printed = ShaderManagerGLSLTest.printedToErr(
                () -> idx[0] = manager.addEffect("fx", "example/shaders/missing.cgfx"));
        assertEquals(0, idx[0]);
        assertTrue(printed.contains("(ShaderCGFX)  Failed creating effect 'example/shaders/missing.cgfx': "
                + CgGL.cgGetErrorString(CgGL.CG_FILE_READ_ERROR)));
    }
}
