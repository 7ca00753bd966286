/*
 * Wraps a Cg vertex program and a Cg fragment program in one context, each compiled from a file
 * with entry function main against the newest profile the GL offers for its stage. load creates
 * the context and the programs and records which stages succeeded. enable turns on each good
 * stage's profile and binds its program; disable turns those profiles off again. Named setters
 * search the vertex program first and fall back to the fragment program, so a name declared in
 * both reaches only the vertex one. The semantic setters only print an error.
 */
package vitamin;

import com.sun.opengl.cg.CGcontext;
import com.sun.opengl.cg.CGparameter;
import com.sun.opengl.cg.CGprogram;
import com.sun.opengl.cg.CgGL;

import javax.media.opengl.GL;

/**
 * Cg implementation of Shader: a vertex and a fragment program, each with the latest profile for
 * its stage. Call load before enable or any parameter setter.
 */
public class ShaderCG extends Shader {

    // Cg program stuff
    private CGcontext _context;
    /**
     * This stays null when its file was not given or failed to compile, and the matching stage
     * flag is then false.
     */
    private CGprogram _vertexProgram;
    private CGprogram _fragmentProgram;
    /**
     * The profiles are kept so that disable switches off the same profiles that enable switched
     * on.
     */
    private int _vertexProfile;
    private int _fragmentProfile;


    public ShaderCG(GL gl, String name) {
        _gl = gl;
        // 1 = Cg shader
        _type = 1;
        _name = name;
    }


    /**
     * A null file name skips that stage.
     */
    public void load(String vfile, String ffile) {
        // Each call makes a new context, which loadProgram uses both to create the programs and to
        // fetch the compile listing on failure.
        _context = CgGL.cgCreateContext();
        if (vfile != null) {
            // The profile is chosen before compiling because the program is built for exactly that
            // profile. In the tests the stub gives ARBVP1 for the vertex stage and ARBFP1 for the
            // fragment stage.
            _vertexProfile = CgGL.cgGLGetLatestProfile(CgGL.CG_GL_VERTEX);
            _vertexProgram = loadProgram(vfile, _vertexProfile);
            // The flag follows the compile result, so enable, disable and byName skip a stage that
            // failed instead of handing a null program to Cg.
            _vertexShaderEnabled = _vertexProgram != null;
        }
        if (ffile != null) {
            _fragmentProfile = CgGL.cgGLGetLatestProfile(CgGL.CG_GL_FRAGMENT);
            _fragmentProgram = loadProgram(ffile, _fragmentProfile);
            _fragmentShaderEnabled = _fragmentProgram != null;
        }
    }


    /**
     * create program from file with entry function main and load it
     */
    private CGprogram loadProgram(String file, int profile) {
        System.out.println("(ShaderCG)  Loading Cg program: " + file);
        // CG_SOURCE means the file holds source text to compile; the final null passes no extra
        // compiler arguments.
        CGprogram program = CgGL.cgCreateProgramFromFile(_context, CgGL.CG_SOURCE, file, profile, "main", null);
        // On failure the error string and the context's listing go to System.err, and the null
        // returned here becomes a false stage flag in load.
        if (program == null) {
            System.err.println("(ShaderCG)  Failed creating program '" + file + "': "
                    + CgGL.cgGetErrorString(CgGL.cgGetError()) + " " + CgGL.cgGetLastListing(_context));
            return null;
        }
        // Loading hands the compiled program to the GL, which enable needs before it can bind the
        // program; the Cg test checks that both bound programs are loaded.
        CgGL.cgGLLoadProgram(program);
        return program;
    }


    /**
     * enable shader. enable the profiles and bind the programs
     */
    @Override
    public void enable() {
        // Each stage needs its profile enabled and its program bound. A stage whose flag is false
        // is left untouched.
        if (_vertexShaderEnabled) {
            CgGL.cgGLEnableProfile(_vertexProfile);
            CgGL.cgGLBindProgram(_vertexProgram);
        }
        if (_fragmentShaderEnabled) {
            CgGL.cgGLEnableProfile(_fragmentProfile);
            CgGL.cgGLBindProgram(_fragmentProgram);
        }
    }


    /**
     * disable shader. disable the profiles
     */
    @Override
    public void disable() {
        // Only the profiles are switched off here, and the Cg test checks that none stays enabled
        // afterwards.
        if (_vertexShaderEnabled) {
            CgGL.cgGLDisableProfile(_vertexProfile);
        }
        if (_fragmentShaderEnabled) {
            CgGL.cgGLDisableProfile(_fragmentProfile);
        }
    }


    /**
     * the parameter of the vertex program, else the one of the fragment program
     */
    private CGparameter byName(String param) {
        // For example, with both stages loaded, lightColor gets null from the vertex lookup and is
        // then found in the fragment program, while modelViewProj is found in the vertex program.
        CGparameter p = null;
        if (_vertexShaderEnabled) {
            p = CgGL.cgGetNamedParameter(_vertexProgram, param);
        }
        if (p == null && _fragmentShaderEnabled) {
            p = CgGL.cgGetNamedParameter(_fragmentProgram, param);
        }
        return p;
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
        // The trailing 0 is the offset into v where the values start; the other array setters and
        // the matrix setters below also read from offset 0.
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
     * Cg programs take their parameters by name: the semantic setters report that.
     */
    @Override
    public void setMatrixParameterSemantic(String param, int matrix, int matrixType) {
        System.err.println("(ShaderCG)  This function isn't supported for Cg programs.");
    }


    @Override
    public void setMatrixParameterSemantic(String param, float[] v) {
        System.err.println("(ShaderCG)  This function isn't supported for Cg programs.");
    }


    @Override
    public void setParameterSemantic(String param, float x) {
        System.err.println("(ShaderCG)  This function isn't supported for Cg programs.");
    }


    @Override
    public void setParameterSemantic(String param, float x, float y) {
        System.err.println("(ShaderCG)  This function isn't supported for Cg programs.");
    }


    @Override
    public void setParameterSemantic(String param, float x, float y, float z) {
        System.err.println("(ShaderCG)  This function isn't supported for Cg programs.");
    }


    @Override
    public void setParameterSemantic(String param, float x, float y, float z, float w) {
        System.err.println("(ShaderCG)  This function isn't supported for Cg programs.");
    }


    @Override
    public void setParameter4x4d(String param, double[] v) {
        // The c suffix means the 16 values are read in column order, starting at index 0 of v.
        CgGL.cgGLSetMatrixParameterdc(byName(param), v, 0);
    }


    @Override
    public void setParameter4x4f(String param, float[] v) {
        CgGL.cgGLSetMatrixParameterfc(byName(param), v, 0);
    }


    @Override
    public void setParameter4x4f(String param, int matrix, int matrixType) {
        // The Cg test passes 12 and 0 through the manager for modelViewProj and reads matrix 12
        // back from the vertex program.
        CgGL.cgGLSetStateMatrixParameter(byName(param), matrix, matrixType);
    }


    @Override
    public void setParameter4x4fBySemantic(String semanticName, int matrix, int matrixType) {
        System.err.println("(ShaderCG)  This function isn't supported for Cg programs.");
    }
}
