/*
 * Builds and drives an OpenGL GLSL program from a vertex source file, an optional geometry source
 * file and a fragment source file. Each load method creates a shader object, reads its file line
 * by line into one string, hands that string to the driver and sets an enabled flag. compile then
 * compiles each enabled shader in a fixed vertex, geometry, fragment order, attaches it, and links
 * and validates the program, logging each result through checkStatus. The program handle is shared
 * state: enable binds it with glUseProgram and every setter looks up a uniform by name in it. So a
 * load must run before enable, and enable before the setters, since glUniform writes to the
 * program in use.
 */
package vitamin;

import com.sun.opengl.util.BufferUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

public class ShaderGLSL extends Shader {

    // GLSL shader stuff
    private int _glslProgram;
    /**
     * Shader object handles, filled by the load methods and compiled and attached by compile; each
     * stays 0 until its load method runs.
     */
    private int _vertexShaderId;
    private int _fragmentShaderId;
    private int _geometryShaderId;

    /**
     * Primitive types for the geometry stage, set only by the five-argument load and read by
     * compile only when a geometry shader is enabled.
     */
    private int _primitiveInputType;
    private int _primitiveOutputType;


    /**
     * Stores the GL handle only; no GL objects are created until a load method runs.
     */
    public ShaderGLSL(GL gl, String name) {
        _gl = gl;
        // 3 = GLSL shader
        _type = 3;
        _name = name;
    }


    /**
     * Returns the handle made by the last compile, or 0 if compile has not yet run.
     */
    public int getProgram() {
        return _glslProgram;
    }


    /**
     * Either file name may be null to skip that stage; compile runs regardless, so a program is
     * created even when both are null, and the geometry primitive types keep their earlier values.
     */
    public void load(String vfile, String ffile) {
        if (vfile != null) {
            loadVertexShader(vfile);
        }
        if (ffile != null) {
            loadFragmentShader(ffile);
        }
        compile();
    }


    /**
     * Load order does not set compile order, which compile fixes as vertex, geometry, fragment;
     * the primitive types are stored before compile reads them.
     */
    public void load(String vfile, String ffile, String gfile, int inputType, int outputType) {
        if (vfile != null) {
            loadVertexShader(vfile);
        }
        if (gfile != null) {
            loadGeometryShader(gfile);
        }
        if (ffile != null) {
            loadFragmentShader(ffile);
        }

        _primitiveInputType = inputType;
        _primitiveOutputType = outputType;

        compile();
    }


    /**
     * load vertex shader
     */
    public void loadVertexShader(String filename) {
        // The shader object is created before the file is opened, so a missing file leaves an
        // empty object whose enabled flag stays unset, and compile then skips it.
        _vertexShaderId = _gl.glCreateShader(GL.GL_VERTEX_SHADER);

        FileReader fr = null;
        try {
            fr = new FileReader(filename);
        }
        catch (FileNotFoundException e) {
            System.err.println("(ShaderGLSL)  Vertex: '" + filename + "' not found!" + e);
            return;
        }

        System.out.println("(ShaderGLSL)  Loading GLSL vertex shader: " + filename);
        BufferedReader brv = new BufferedReader(fr);
        String vsrc = "";
        String line = null;
        try {
            line = brv.readLine();
        }
        catch (IOException e) {
            System.err.println("(ShaderGLSL)  Failed reading fragment shader source!" + e);
        }
        while (line != null) {
            // readLine strips line endings, so each one is put back; without it lines would run
            // together and a // comment would swallow the rest of the source.
            vsrc += line + "\n";
            try {
                line = brv.readLine();
            }
            catch (IOException e) {
                System.err.println("(ShaderGLSL)  Failed reading fragment shader source!" + e);
                // Setting line to null ends the loop on a read error, so the text read so far is
                // still handed to the driver.
                line = null;
            }
        }
        try {
            brv.close();
        }
        catch (IOException e) {
            System.err.println("(ShaderGLSL)  Failed closing vertex shader file!" + e);
        }
        // A single string with a null length array means the driver reads the whole string.
        _gl.glShaderSource(_vertexShaderId, 1, new String[]{vsrc}, null, 0);
        // The flag is not declared in this class, so it comes from Shader; it is set only once the
        // source has been handed over, and compile reads it.
        _vertexShaderEnabled = true;
    }


    /**
     * load fragment shader
     */
    public void loadFragmentShader(String filename) {
        // Same steps as loadVertexShader, for the fragment stage.
        _fragmentShaderId = _gl.glCreateShader(GL.GL_FRAGMENT_SHADER);

        FileReader fr = null;
        try {
            fr = new FileReader(filename);
        }
        catch (FileNotFoundException e) {
            System.err.println("(ShaderGLSL)  Fragment: '" + filename + "' not found!" + e);
            return;
        }

        System.out.println("(ShaderGLSL)  Loading GLSL fragment shader: " + filename);
        BufferedReader brf = new BufferedReader(fr);
        String fsrc = "";
        String line = null;
        try {
            line = brf.readLine();
        }
        catch (IOException e) {
            System.err.println("(ShaderGLSL)  Failed reading fragment shader source!" + e);
        }
        while (line != null) {
            fsrc += line + "\n";
            try {
                line = brf.readLine();
            }
            catch (IOException e) {
                System.err.println("(ShaderGLSL)  Failed reading fragment shader source!" + e);
                line = null;
            }
        }
        try {
            brf.close();
        }
        catch (IOException e) {
            System.err.println("(ShaderGLSL)  Failed closing fragment shader file!" + e);
        }
        _gl.glShaderSource(_fragmentShaderId, 1, new String[]{fsrc}, null, 0);
        _fragmentShaderEnabled = true;
    }


    public void loadGeometryShader(String filename) {
        // Same steps as loadVertexShader, creating a shader of the EXT geometry stage, which the
        // driver must support.
        _geometryShaderId = _gl.glCreateShader(GL.GL_GEOMETRY_SHADER_EXT);

        FileReader fr = null;
        try {
            fr = new FileReader(filename);
        }
        catch (FileNotFoundException e) {
            System.err.println("(ShaderGLSL)  GeometryShader: '" + filename + "' not found!" + e);
            return;
        }

        System.out.println("(ShaderGLSL)  Loading GLSL geometry shader: " + filename);
        BufferedReader brg = new BufferedReader(fr);
        String gsrc = "";
        String line = null;
        try {
            line = brg.readLine();
        }
        catch (IOException e) {
            System.err.println("(ShaderGLSL)  Failed reading geometry shader source!" + e);
        }
        while (line != null) {
            gsrc += line + "\n";
            try {
                line = brg.readLine();
            }
            catch (IOException e) {
                System.err.println("(ShaderGLSL)  Failed reading geometry shader source!" + e);
                line = null;
            }
        }
        try {
            brg.close();
        }
        catch (IOException e) {
            System.err.println("(ShaderGLSL)  Failed closing geometry shader file!" + e);
        }
        _gl.glShaderSource(_geometryShaderId, 1, new String[]{gsrc}, null, 0);
        _geometryShaderEnabled = true;
    }


    /**
     * Compile all defined shaders into program
     */
    public void compile() {
        // A new program is made on every call, replacing any handle held from an earlier compile.
        _glslProgram = _gl.glCreateProgramObjectARB();

        if (_vertexShaderEnabled) {
            // Each shader is compiled before it is attached; checkStatus only logs, so a shader
            // that failed to compile is still attached and linking goes on.
            _gl.glCompileShader(_vertexShaderId);
            checkStatus("(VERTEX) CompileStatus:", GL.GL_COMPILE_STATUS, _vertexShaderId);
            _gl.glAttachShader(_glslProgram, _vertexShaderId);
            // With GL_INFO_LOG_LENGTH, checkStatus uses the value it reads as the log size and
            // prints this shader's compile log.
            checkStatus("(VERTEX) ObjectInfo:", GL.GL_INFO_LOG_LENGTH, _vertexShaderId);
        }

        if (_geometryShaderEnabled) {
            _gl.glCompileShader(_geometryShaderId);
            checkStatus("(GEOMETRY) CompileStatus:", GL.GL_COMPILE_STATUS, _geometryShaderId);
            // Under EXT_geometry_shader4 these parameters take effect only if set before
            // glLinkProgram, so they must stay ahead of the link call below.
            _gl.glProgramParameteriEXT(_glslProgram, GL.GL_GEOMETRY_INPUT_TYPE_EXT, _primitiveInputType);
            _gl.glProgramParameteriEXT(_glslProgram, GL.GL_GEOMETRY_OUTPUT_TYPE_EXT, _primitiveOutputType);
            // The output vertex count is set to the driver's reported maximum, so the geometry
            // shader may emit as many vertices as the hardware allows.
            int[] maxVerts = new int[1];
            _gl.glGetIntegerv(GL.GL_MAX_GEOMETRY_OUTPUT_VERTICES_EXT, maxVerts, 0);
            _gl.glProgramParameteriEXT(_glslProgram, GL.GL_GEOMETRY_VERTICES_OUT_EXT, maxVerts[0]);
            _gl.glAttachShader(_glslProgram, _geometryShaderId);
            checkStatus("(GEOMETRY) ObjectInfo:", GL.GL_INFO_LOG_LENGTH, _geometryShaderId);
        }

        if (_fragmentShaderEnabled) {
            _gl.glCompileShader(_fragmentShaderId);
            checkStatus("(FRAGMENT) CompileStatus:", GL.GL_COMPILE_STATUS, _fragmentShaderId);
            _gl.glAttachShader(_glslProgram, _fragmentShaderId);
            checkStatus("(FRAGMENT) ObjectInfo:", GL.GL_INFO_LOG_LENGTH, _fragmentShaderId);
        }

        // Linking must follow every attachment; only the validation log is printed, and no
        // separate link status is checked.
        _gl.glLinkProgram(_glslProgram);
        _gl.glValidateProgram(_glslProgram);
        checkStatus("(GLSL PROGRAM)  ValidationStatus: ", GL.GL_VALIDATE_STATUS, _glslProgram);
    }


    /**
     * enable shader. activate GLSL program
     */
    @Override
    public void enable() {
        // Binds the program for drawing and for the uniform setters below; before compile the
        // handle is 0, which binds no program.
        _gl.glUseProgram(_glslProgram);
    }


    /**
     * disable shader. deactivate GLSL program
     */
    @Override
    public void disable() {
        // Program 0 unbinds whatever program is in use.
        _gl.glUseProgram(0);
    }


    /**
     * set texture parameter
     */
    @Override
    public void setTextureParameter(String param, int texUnit) {
        // The value is a texture unit index, not a texture name: 0 selects GL_TEXTURE0. An unknown
        // uniform name gives location -1, and GL ignores uniform writes to -1 without error.
        int location = _gl.glGetUniformLocation(_glslProgram, param);
        _gl.glUniform1i(location, texUnit);
    }


    /**
     * set parameter of float type
     */
    @Override
    public void setParameter1d(String param, double x) {
        // The double is narrowed to float because the uniform is written with glUniform1f; for
        // example 0.1 becomes the nearest float value.
        int location = _gl.glGetUniformLocation(_glslProgram, param);
        _gl.glUniform1f(location, (float) x);
    }


    /**
     * set parameter of float type
     */
    @Override
    public void setParameter1f(String param, float x) {
        int location = _gl.glGetUniformLocation(_glslProgram, param);
        _gl.glUniform1f(location, x);
    }


    /**
     * set parameter of integer type
     */
    @Override
    public void setParameter1i(String param, int x) {
        int location = _gl.glGetUniformLocation(_glslProgram, param);
        _gl.glUniform1i(location, x);
    }


    /**
     * set parameter of type float vector
     */
    @Override
    public void setParameter1fv(String param, float[] v) {
        // The count is v.length, so a float array uniform of three elements takes all three values
        // from v.
        int location = _gl.glGetUniformLocation(_glslProgram, param);
        _gl.glUniform1fv(location, v.length, v, 0);
    }


    /**
     * set parameter of float type
     */
    @Override
    public void setParameter2f(String param, float x, float y) {
        int location = _gl.glGetUniformLocation(_glslProgram, param);
        _gl.glUniform2f(location, x, y);
    }


    /**
     * set parameter of integer type
     */
    @Override
    public void setParameter2i(String param, int x, int y) {
        int location = _gl.glGetUniformLocation(_glslProgram, param);
        _gl.glUniform2i(location, x, y);
    }


    /**
     * set parameter of float type
     */
    @Override
    public void setParameter3f(String param, float x, float y, float z) {
        int location = _gl.glGetUniformLocation(_glslProgram, param);
        _gl.glUniform3f(location, x, y, z);
    }


    /**
     * set parameter of type float vector
     */
    @Override
    public void setParameter3fv(String param, float[] v) {
        int location = _gl.glGetUniformLocation(_glslProgram, param);
        // A count of 1 uploads one vec3, reading only v[0] to v[2].
        _gl.glUniform3fv(location, 1, v, 0);
    }


    /**
     * set parameter of float type
     */
    @Override
    public void setParameter4f(String param, float x, float y, float z, float w) {
        int location = _gl.glGetUniformLocation(_glslProgram, param);
        _gl.glUniform4f(location, x, y, z, w);
    }


    /**
     * set parameter of float type
     */
    @Override
    public void setParameter4fv(String param, float[] v) {
        int location = _gl.glGetUniformLocation(_glslProgram, param);
        // Uploads one vec4 from v[0] to v[3] through the ARB entry point.
        _gl.glUniform4fvARB(location, 1, v, 0);
    }


    @Override
    public void setMatrixParameterSemantic(String param, int matrix, int matrixType) {
    }


    @Override
    public void setMatrixParameterSemantic(String param, float[] v) {
    }


    @Override
    public void setParameterSemantic(String param, float x) {
    }


    @Override
    public void setParameterSemantic(String param, float x, float y) {
    }


    @Override
    public void setParameterSemantic(String param, float x, float y, float z) {
    }


    @Override
    public void setParameterSemantic(String param, float x, float y, float z, float w) {
    }


    @Override
    public void setParameter4x4d(String param, double[] v) {
        System.err.println("(ShaderGLSL)  setParameter4x4d: function not implemented");
    }


    @Override
    public void setParameter4x4f(String param, float[] v) {
        // v holds 16 floats; with transpose false GL reads them in column-major order, so v[12] to
        // v[14] are the translation.
        int location = _gl.glGetUniformLocation(_glslProgram, param);
        // a single 4x4 matrix
        _gl.glUniformMatrix4fv(location, 1, false, v, 0);
    }


    @Override
    public void setParameter4x4f(String semanticName, int matrix, int matrixType) {
        System.err.println("(ShaderGLSL)  This function isn't supported for GLSL shaders.");
    }


    @Override
    public void setParameter4x4fBySemantic(String semanticName, int matrix, int matrixType) {
        System.err.println("(ShaderGLSL)  This function isn't supported for GLSL shaders.");
    }

    // ----------------------------------------------------------------------------

    /**
     * check status of function
     */
    protected void checkStatus(String title, int status, int obj) {
        // The parameter is read into a one-element direct buffer, which the buffer-based GL calls
        // take.
        IntBuffer iVal = BufferUtil.newIntBuffer(1);
        _gl.glGetObjectParameterivARB(obj, status, iVal);
        // For GL_COMPILE_STATUS the value read is the pass flag (GL_TRUE is 1, GL_FALSE is 0), not
        // a length.
        int length = iVal.get();

        // A failed compile reads 0 here, so it prints this line as well as the compile message
        // below; an empty info log prints it too.
        if (length < 1) {
            System.err.println("(ShaderGLSL)  Error occured with object parameter. Length= " + length);
        }

        if (status == GL.GL_COMPILE_STATUS) {
            if (length == 0) {
                System.err.println("(ShaderGLSL)  There was a problem compiling the shader: " + obj);
            }
            else {
                System.out.println("(ShaderGLSL)  Shader was compiled sucessfully! " + obj);
            }
            // Compile-status checks end here without a log; compile prints the log through its
            // separate GL_INFO_LOG_LENGTH check after attaching.
            return;
        }

        // A status flag such as GL_VALIDATE_STATUS is not a size, so the buffer takes the info log's
        // own length. A length of 0 gives an empty buffer and an empty message.
        if (status != GL.GL_INFO_LOG_LENGTH) {
            iVal.rewind();
            _gl.glGetObjectParameterivARB(obj, GL.GL_INFO_LOG_LENGTH, iVal);
            length = iVal.get();
        }
        ByteBuffer infoLog = BufferUtil.newByteBuffer(length);
        // get() left the position at 1; flip sets limit 1 and position 0 so the next call can
        // write the returned log length into the same buffer.
        iVal.flip();
        _gl.glGetInfoLogARB(obj, length, iVal, infoLog);
        // The queried length counts the terminating zero byte, so that byte is copied into the
        // array and into the printed string.
        byte[] infoBytes = new byte[length];
        infoLog.get(infoBytes);

        System.out.println("(ShaderGLSL)  Info Log of Shader Object ID: " + obj);
        System.out.println("(ShaderGLSL)  " + title + " : " + new String(infoBytes));

        //check for OpenGL errors
        try {
            // glGetError returns and clears one pending error flag, so an error from any earlier
            // GL call can also show up here.
            int err = _gl.glGetError();
            if (err != GL.GL_NO_ERROR) System.err.println("(ShaderGLSL) OpenGL Error ID: " + err);
        }
        catch (GLException e) {
            System.err.println("(ShaderGLSL) GLException: " + e);
        }

        System.out.println("(ShaderGLSL)  CheckStatus done! \n---------------------------------");
    }
}
