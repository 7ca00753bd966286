/*
 * Keeps a list of shaders, either GLSL programs it builds from files, Cg effects it loads, or any
 * Shader passed in, and gives each one an id equal to its position in that list. At most one
 * shader is active at a time: enable(idx) binds it and disable unbinds it. Each parameter setter
 * forwards to the active shader and does nothing when none is active. Ids come from a counter that
 * rises with every add and returns to 0 only on release, which also empties the list, so an id
 * always matches its list position.
 */
package vitamin;

import com.sun.opengl.cg.CgGL;

import java.util.Vector;

import javax.media.opengl.GL;

public class ShaderManager {
    /**
     * -1 means no shader is active; enable, disable and release keep it in step with
     * _activeShader.
     */
    int _activeShaderIdx;
    Shader _activeShader;
    GL _gl;
    /**
     * Always equals _shaders.size(), since each add and release update the two together.
     */
    int _numShaders;
    Vector<Shader> _shaders;


    /**
     * Constructor
     */
    public ShaderManager(GL gl) {
        _gl = gl;
        _shaders = new Vector<Shader>();

        _numShaders = 0;
        _activeShader = null;
        _activeShaderIdx = -1;
    }


    /**
     * enable shader
     */
    public void enable(int idx) {
        // Asking for the index already active only logs and returns, so the program is not bound
        // again; disable resets the index so the same shader can be enabled afterwards.
        if (_activeShaderIdx == idx) {
            System.err.println("(ShaderManager)  trying to activate same shader. ignore!");
            return;
        }
        _activeShaderIdx = idx;
        // shader type: 1 = Cg, 2 = CgFX, 3 = GLSL
        switch (_shaders.get(idx)._type) {
            case 1:
            case 2:
            case 3:
                // Only types 1 to 3 become active; with any other type the earlier _activeShader
                // is kept and enabled.
                _activeShader = _shaders.get(idx);
                break;
        }
        _activeShader.enable();
    }


    /**
     * disable shader
     */
    public void disable() {
        if (_activeShader == null) {
            return;
        }

        // Both the index and the active shader are cleared, so nothing is active after disable.
        _activeShaderIdx = -1;
        _activeShader.disable();
        _activeShader = null;
    }


    public Shader getActiveShader() {
        return _activeShader;
    }


    /**
     * return active effect
     */
    public ShaderCGFX getActiveEffect() {
        // Null is returned both when nothing is active and when the active shader is not of type
        // 2; the cast is made only for type 2.
        if (_activeShader == null) {
            System.err.println("(ShaderManager)  No active effect!");
            return null;
        }

        if (_activeShader._type == 2) {
            return (ShaderCGFX) _activeShader;
        }
        else {
            System.err.println("(ShaderManager)  Current active shader is not an cg effect");
            return null;
        }
    }


    /**
     * return shader
     */
    public Shader getShaderByIdx(int idx) {
        // idx must lie between 0 and getNumShaders()-1, or Vector.get throws; a shader whose type
        // is not 1, 2 or 3 yields null.
        switch (_shaders.get(idx)._type) {
            case 1:
            case 2:
            case 3:
                return _shaders.get(idx);
            default:
                return null;
        }
    }


    /**
     * load shader and add it to system
     */
    public int addShader(String name, String vfile, String ffile) {
        // The GLSL shader is loaded and compiled before it joins the list, so the GL context must
        // be current here; on an empty manager this returns 0 and the next add returns 1.
        ShaderGLSL shd = new ShaderGLSL(_gl, name);
        shd.load(vfile, ffile);
        shd.setId(_numShaders);
        _shaders.add(shd);
        int id = _numShaders;
        _numShaders++;
        return id;
    }


    /**
     * As above, with a geometry stage; input and output are the primitive types passed to the
     * program before linking.
     */
    public int addShader(String name, String vfile, String ffile, String gfile, int input, int output) {
        ShaderGLSL shd = new ShaderGLSL(_gl, name);
        shd.load(vfile, ffile, gfile, input, output);
        shd.setId(_numShaders);
        _shaders.add(shd);
        int id = _numShaders;
        _numShaders++;
        return id;
    }


    /**
     * The shader is added as given, without loading; preparing it is left to the caller.
     */
    public int addShader(Shader shd) {
        shd.setId(_numShaders);
        _shaders.add(shd);
        int id = _numShaders;
        _numShaders++;
        return id;
    }


    /**
     * load new effect and add it to system
     */
    public int addEffect(String name, String file) {
        // The effect is loaded through ShaderCGFX.load before it gets its id.
        ShaderCGFX shd = new ShaderCGFX(_gl, name);
        shd.load(file);
        shd.setId(_numShaders);
        _shaders.add(shd);
        int id = _numShaders;
        _numShaders++;
        return id;
    }


    /**
     * add effect to system
     */
    public int addEffect(ShaderCGFX shd) {
        shd.setId(_numShaders);
        _shaders.add(shd);
        int id = _numShaders;
        _numShaders++;
        return id;
    }


    public void setTextureParameter(String param, int x) {
        if (_activeShader != null) {
            _activeShader.setTextureParameter(param, x);
        }
    }


    /**
     * passes float parameter
     */
    public void setParameter1f(String param, float x) {
        if (_activeShader != null) {
            _activeShader.setParameter1f(param, x);
        }
    }


    /**
     * passes float parameter
     */
    public void setParameter2f(String param, float x, float y) {
        if (_activeShader != null) {
            _activeShader.setParameter2f(param, x, y);
        }
    }


    /**
     * passes int parameter
     */
    public void setParameter2i(String param, int x, int y) {
        if (_activeShader != null) {
            _activeShader.setParameter2i(param, x, y);
        }
    }


    /**
     * passes float parameter
     */
    public void setParameter3f(String param, float x, float y, float z) {
        if (_activeShader != null) {
            _activeShader.setParameter3f(param, x, y, z);
        }
    }


    /**
     * passes float parameter
     */
    public void setParameter4f(String param, float x, float y, float z, float w) {
        if (_activeShader != null) {
            _activeShader.setParameter4f(param, x, y, z, w);
        }
    }


    /**
     * passes float semantic
     */
    public void setParameterSemantic(String param, float x) {
        if (_activeShader != null) {
            _activeShader.setParameterSemantic(param, x);
        }
    }


    /**
     * passes float semantic
     */
    public void setParameterSemantic(String param, float x, float y) {
        if (_activeShader != null) {
            _activeShader.setParameterSemantic(param, x, y);
        }
    }


    /**
     * passes float semantic
     */
    public void setParameterSemantic(String param, float x, float y, float z) {
        if (_activeShader != null) {
            _activeShader.setParameterSemantic(param, x, y, z);
        }
    }


    /**
     * passes float semantic
     */
    public void setParameterSemantic(String param, float x, float y, float z, float w) {
        if (_activeShader != null) {
            _activeShader.setParameterSemantic(param, x, y, z, w);
        }
    }


    /**
     * passes float matrix semantic
     */
    public void setMatrixParameterSemantic(String param, int matrix, int matrixType) {
        // Nothing is mapped or forwarded when no shader is active.
        if (_activeShader == null) return;

        // mat stays 0 for any matrix id other than 12, 0 or 4, and ids 0 and 4 both select the
        // modelview matrix; for example matrix 12 with matrixType 103 forwards the
        // modelview-projection matrix with inverse transpose.
        int mat = 0;
        int type = CgGL.CG_GL_MATRIX_IDENTITY;

        // map matrix and matrix type ids to the shader's ids
        if (matrix == 12) {
            mat = CgGL.CG_GL_MODELVIEW_PROJECTION_MATRIX;
        }
        if (matrix == 0) {
            mat = CgGL.CG_GL_MODELVIEW_MATRIX;
        }
        if (matrix == 4) {
            mat = CgGL.CG_GL_MODELVIEW_MATRIX;
        }

        // 100 maps to identity, 101 to inverse, 102 to transpose, 103 to inverse transpose, and
        // anything else to identity.
        if (matrixType == 100) {
            type = CgGL.CG_GL_MATRIX_IDENTITY;
        }
        if (matrixType == 103) {
            type = CgGL.CG_GL_MATRIX_INVERSE_TRANSPOSE;
        }
        if (matrixType == 101) {
            type = CgGL.CG_GL_MATRIX_INVERSE;
        }
        if (matrixType == 102) {
            type = CgGL.CG_GL_MATRIX_TRANSPOSE;
        }

        // Forwards to the active shader's setParameter4x4fBySemantic, the same call the next
        // method ends with; a GLSL shader only prints a message for it.
        _activeShader.setParameter4x4fBySemantic(param, mat, type);
    }


    /**
     * passes float matrix semantic
     */
    public void setMatrixParameterSemantic(String param, float[] v) {
        if (_activeShader == null) return;
        _activeShader.setMatrixParameterSemantic(param, v);
    }


    /**
     * passes float matrix semantic
     */
    public void setParameter4x4fBySemantic(String param, int matrix, int matrixType) {
        if (_activeShader == null) return;

        // Same mapping as setMatrixParameterSemantic: for example matrix 4 with matrixType 101
        // gives the modelview matrix, inverted.
        int mat = 0;
        int type = CgGL.CG_GL_MATRIX_IDENTITY;

        // map matrix and matrix type ids to the shader's ids
        if (matrix == 12) {
            mat = CgGL.CG_GL_MODELVIEW_PROJECTION_MATRIX;
        }
        if (matrix == 0) {
            mat = CgGL.CG_GL_MODELVIEW_MATRIX;
        }
        if (matrix == 4) {
            mat = CgGL.CG_GL_MODELVIEW_MATRIX;
        }

        if (matrixType == 100) {
            type = CgGL.CG_GL_MATRIX_IDENTITY;
        }
        if (matrixType == 103) {
            type = CgGL.CG_GL_MATRIX_INVERSE_TRANSPOSE;
        }
        if (matrixType == 101) {
            type = CgGL.CG_GL_MATRIX_INVERSE;
        }
        if (matrixType == 102) {
            type = CgGL.CG_GL_MATRIX_TRANSPOSE;
        }

        _activeShader.setParameter4x4fBySemantic(param, mat, type);
    }


    /**
     * passes direct matrix
     */
    public void setParameter4x4f(String param, int matrix, int matrixType) {
        if (_activeShader == null) return;
        // matrix and matrixType are passed through unmapped, unlike in the semantic methods.
        _activeShader.setParameter4x4f(param, matrix, matrixType);
    }


    /**
     * passes direct matrix
     */
    public void setParameter4x4f(String param, float[] v) {
        if (_activeShader == null) return;
        // For a GLSL shader v must hold 16 floats, which are uploaded as one column-major 4x4
        // matrix.
        _activeShader.setParameter4x4f(param, v);
    }


    /**
     * get number of shaders
     */
    public int getNumShaders() {
        return _numShaders;
    }


    /**
     * release all shaders and references
     */
    public void release() {
        // The counter and the list are reset together, so the next added shader gets id 0; with
        // _gl set to null, the add methods that build shaders from files have no GL handle to pass
        // on.
        _numShaders = 0;
        _shaders.clear();

        _activeShaderIdx = -1;
        _activeShader = null;
        _gl = null;
    }
}
