/*
 * Wraps one CgFX effect. load creates a context with the GL state handlers registered and reads
 * the effect file, then walks its techniques until one validates and keeps that technique's first
 * pass. enable applies that pass's state and disable resets it, so other passes and techniques are
 * never used. Parameters are looked up on the effect as a whole: by name for the plain setters,
 * and by semantic for the Semantic and BySemantic setters.
 */
package vitamin;

import com.sun.opengl.cg.CGcontext;
import com.sun.opengl.cg.CGeffect;
import com.sun.opengl.cg.CGparameter;
import com.sun.opengl.cg.CGpass;
import com.sun.opengl.cg.CGtechnique;
import com.sun.opengl.cg.CgGL;

import javax.media.opengl.GL;

/**
 * CgFX implementation of Shader. load keeps the first technique that validates and its first
 * pass; enable and disable set and reset that pass's state.
 */
public class ShaderCGFX extends Shader {

    // CgFX stuff
    private CGcontext _context;
    private CGeffect _effect;
    private CGtechnique _technique;
    /**
     * This is set only when load finds a technique that validates; it stays null when the file
     * fails or no technique passes.
     */
    private CGpass _pass;


    public ShaderCGFX(GL gl, String name) {
        _gl = gl;
        // 2 = CgFX effect
        _type = 2;
        _name = name;
    }


    /**
     * load effect. When the file can't be made an effect the Cg error is printed and the effect
     * stays unset.
     */
    public void load(String file) {
        _context = CgGL.cgCreateContext();
        // The GL states are registered before the file is read so that the state assignments in
        // the effect's passes are recognised when cgSetPassState applies them.
        CgGL.cgGLRegisterStates(_context);

        System.out.println("(ShaderCGFX)  Loading CgFX effect: " + file);
        _effect = CgGL.cgCreateEffectFromFile(_context, file, null);
        // A missing file ends here. The Cg test checks that the printed message carries Cg's
        // file-read error string, and that the manager still returns index 0 for the effect.
        if (_effect == null) {
            System.err.println("(ShaderCGFX)  Failed creating effect '" + file + "': "
                    + CgGL.cgGetErrorString(CgGL.cgGetError()) + " " + CgGL.cgGetLastListing(_context));
            return;
        }

        _technique = CgGL.cgGetFirstTechnique(_effect);
        // Techniques are tried in file order, and the first one that validates on the current GL
        // wins; later techniques are not examined.
        while (_technique != null && !CgGL.cgValidateTechnique(_technique)) {
            _technique = CgGL.cgGetNextTechnique(_technique);
        }
        if (_technique == null) {
            System.err.println("(ShaderCGFX)  No valid technique in effect: " + file);
            return;
        }
        // Only the first pass is kept, so any further passes of the technique are never set.
        _pass = CgGL.cgGetFirstPass(_technique);
    }


    /**
     * enable effect. set the state of its pass
     */
    @Override
    public void enable() {
        // Applies every state assignment of the pass; in the tests CgGL.statePass is set
        // afterwards.
        CgGL.cgSetPassState(_pass);
    }


    /**
     * disable effect. reset the state of its pass
     */
    @Override
    public void disable() {
        // Undoes what enable applied; in the tests CgGL.statePass is null afterwards.
        CgGL.cgResetPassState(_pass);
    }


    private CGparameter byName(String param) {
        return CgGL.cgGetNamedEffectParameter(_effect, param);
    }


    /**
     * The semantic is matched against the effect's parameters. In the test effect, TIME finds the
     * parameter named Time.
     */
    private CGparameter bySemantic(String semantic) {
        return CgGL.cgGetEffectParameterBySemantic(_effect, semantic);
    }


    @Override
    public void setTextureParameter(String param, int texUnit) {
        CgGL.cgGLSetTextureParameter(byName(param), texUnit);
    }


    @Override
    public void setParameter1d(String param, double x) {
        CgGL.cgSetParameter1d(byName(param), x);
    }


    @Override
    public void setParameter1f(String param, float x) {
        CgGL.cgSetParameter1f(byName(param), x);
    }


    @Override
    public void setParameter1i(String param, int x) {
        CgGL.cgSetParameter1i(byName(param), x);
    }


    @Override
    public void setParameter1fv(String param, float[] v) {
        CgGL.cgGLSetParameter1fv(byName(param), v, 0);
    }


    @Override
    public void setParameter2f(String param, float x, float y) {
        CgGL.cgSetParameter2f(byName(param), x, y);
    }


    @Override
    public void setParameter2i(String param, int x, int y) {
        CgGL.cgSetParameter2i(byName(param), x, y);
    }


    @Override
    public void setParameter3f(String param, float x, float y, float z) {
        CgGL.cgSetParameter3f(byName(param), x, y, z);
    }


    @Override
    public void setParameter3fv(String param, float[] v) {
        CgGL.cgGLSetParameter3fv(byName(param), v, 0);
    }


    @Override
    public void setParameter4f(String param, float x, float y, float z, float w) {
        CgGL.cgSetParameter4f(byName(param), x, y, z, w);
    }


    @Override
    public void setParameter4fv(String param, float[] v) {
        CgGL.cgGLSetParameter4fv(byName(param), v, 0);
    }


    /**
     * matrix and matrixType are Cg's state matrix ids, as ShaderManager maps them.
     */
    @Override
    public void setMatrixParameterSemantic(String param, int matrix, int matrixType) {
        CgGL.cgGLSetStateMatrixParameter(bySemantic(param), matrix, matrixType);
    }


    @Override
    public void setMatrixParameterSemantic(String param, float[] v) {
        // v is read in column order, starting at index 0.
        CgGL.cgGLSetMatrixParameterfc(bySemantic(param), v, 0);
    }


    @Override
    public void setParameterSemantic(String param, float x) {
        // The semantic setters call the same Cg value setters as the named ones; only the lookup
        // differs.
        CgGL.cgSetParameter1f(bySemantic(param), x);
    }


    @Override
    public void setParameterSemantic(String param, float x, float y) {
        CgGL.cgSetParameter2f(bySemantic(param), x, y);
    }


    @Override
    public void setParameterSemantic(String param, float x, float y, float z) {
        CgGL.cgSetParameter3f(bySemantic(param), x, y, z);
    }


    @Override
    public void setParameterSemantic(String param, float x, float y, float z, float w) {
        CgGL.cgSetParameter4f(bySemantic(param), x, y, z, w);
    }


    @Override
    public void setParameter4x4d(String param, double[] v) {
        CgGL.cgGLSetMatrixParameterdc(byName(param), v, 0);
    }


    @Override
    public void setParameter4x4f(String param, float[] v) {
        CgGL.cgGLSetMatrixParameterfc(byName(param), v, 0);
    }


    @Override
    public void setParameter4x4f(String param, int matrix, int matrixType) {
        CgGL.cgGLSetStateMatrixParameter(byName(param), matrix, matrixType);
    }


    @Override
    public void setParameter4x4fBySemantic(String semanticName, int matrix, int matrixType) {
        // The Cg test calls the manager with 12 and 101 and reads back matrix 7 and type 2 on
        // WorldViewProjection, so the ids arriving here are already mapped.
        CgGL.cgGLSetStateMatrixParameter(bySemantic(semanticName), matrix, matrixType);
    }
}
