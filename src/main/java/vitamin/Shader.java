/*
 * Declares what every shader kind must provide: a shared GL handle, a type code, a name, an id and
 * one flag per stage, plus enable, disable and one abstract setter per value shape. Setters that
 * take a parameter name look the parameter up by that name. The Semantic and BySemantic setters
 * look it up by semantic instead; ShaderCGFX implements them, while ShaderCG only prints that they
 * aren't supported. Matrix setters take either 16 values or the ids of a state matrix and its
 * transform.
 */
package vitamin;

import javax.media.opengl.GL;

/**
 * Base of every shader that ShaderManager drives. _type tells the kind: 1 = Cg, 2 = CgFX, 3 = GLSL.
 */
public abstract class Shader {
    protected GL _gl;
    protected int _type;
    protected String _name;
    protected int _id;

    /**
     * These flags tell which stages hold a usable program. ShaderCG sets them in load and tests
     * them in enable, disable and its parameter lookup.
     */
    protected boolean _vertexShaderEnabled;
    protected boolean _fragmentShaderEnabled;
    protected boolean _geometryShaderEnabled;


    public void setId(int id) {
        _id = id;
    }


    public abstract void enable();

    public abstract void disable();

    public abstract void setTextureParameter(String param, int texUnit);

    public abstract void setParameter1d(String param, double x);

    public abstract void setParameter1f(String param, float x);

    public abstract void setParameter1i(String param, int x);

    public abstract void setParameter1fv(String param, float[] v);

    public abstract void setParameter2f(String param, float x, float y);

    public abstract void setParameter2i(String param, int x, int y);

    public abstract void setParameter3f(String param, float x, float y, float z);

    public abstract void setParameter3fv(String param, float[] v);

    public abstract void setParameter4f(String param, float x, float y, float z, float w);

    public abstract void setParameter4fv(String param, float[] v);

    public abstract void setMatrixParameterSemantic(String param, int matrix, int matrixType);

    public abstract void setMatrixParameterSemantic(String param, float[] v);

    public abstract void setParameterSemantic(String param, float x);

    public abstract void setParameterSemantic(String param, float x, float y);

    public abstract void setParameterSemantic(String param, float x, float y, float z);

    public abstract void setParameterSemantic(String param, float x, float y, float z, float w);

    public abstract void setParameter4x4d(String param, double[] v);

    public abstract void setParameter4x4f(String param, float[] v);

    /**
     * Here matrix and matrixType carry no values: they name a state matrix and its transform,
     * which both Cg classes pass to cgGLSetStateMatrixParameter.
     */
    public abstract void setParameter4x4f(String semanticName, int matrix, int matrixType);

    public abstract void setParameter4x4fBySemantic(String semanticName, int matrix, int matrixType);
}
