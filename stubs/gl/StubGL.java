/*
 * STAND-IN for the renderer, for the tests and the example only: there is no GPU and no JOGL
 * native library here. It builds a javax.media.opengl.GL whose every method goes to one handler.
 * The handler answers the calls this project makes and keeps their plain state; it compiles
 * nothing (a shader counts as compiled when it has source). Any other call throws
 * UnsupportedOperationException.
 */
package gl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.opengl.GL;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;

/**
 * Keeps shaders and programs in maps keyed by one shared id counter and records uniform values by
 * location under the program in use, so tests can read them back.
 */
public class StubGL implements InvocationHandler {

    public static final int MAX_GEOMETRY_OUTPUT_VERTICES = 1024;

    public static class ShaderObject {
        public int type;
        public String source;
        public boolean compiled;
    }

    public static class Program {
        public final List<Integer> attached = new ArrayList<Integer>();
        public final Map<Integer, Integer> parameters = new HashMap<Integer, Integer>();
        /** the EXT geometry parameters as they were when the program was linked */
        public Map<Integer, Integer> linkedParameters;
        public boolean linked;
        public boolean validated;
        public final Map<String, Integer> locations = new HashMap<String, Integer>();
        public final Map<Integer, float[]> values = new HashMap<Integer, float[]>();

        public float[] uniform(String name) {
            return values.get(locations.get(name));
        }
    }

    public final GL gl;
    public final Map<Integer, ShaderObject> shaders = new HashMap<Integer, ShaderObject>();
    public final Map<Integer, Program> programs = new HashMap<Integer, Program>();
    /** the program in use, 0 for none */
    public int current;
    private int _error;
    private int _nextId = 1;


    public StubGL() {
        try {
            gl = (GL) new ByteBuddy().subclass(Object.class).implement(GL.class)
                    .method(ElementMatchers.isAbstract())
                    .intercept(InvocationHandlerAdapter.of(this).withoutMethodCache())
                    .make().load(GL.class.getClassLoader()).getLoaded()
                    .getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }


    @Override
    public Object invoke(Object proxy, Method method, Object[] a) {
        String name = method.getName();
        switch (name) {
            case "glCreateShader":
                ShaderObject s = new ShaderObject();
                s.type = (Integer) a[0];
                shaders.put(_nextId, s);
                return _nextId++;
            case "glShaderSource":
                // Any lengths argument is ignored and each string is taken whole, unlike GL, which
                // honors lengths when they are given.
                shaders.get(a[0]).source = String.join("", Arrays.copyOf((String[]) a[2], (Integer) a[1]));
                return null;
            case "glCompileShader":
                shaders.get(a[0]).compiled = shaders.get(a[0]).source != null;
                return null;
            case "glCreateProgramObjectARB":
                programs.put(_nextId, new Program());
                return _nextId++;
            case "glAttachShader":
                programs.get(a[0]).attached.add((Integer) a[1]);
                return null;
            case "glProgramParameteriEXT":
                programs.get(a[0]).parameters.put((Integer) a[1], (Integer) a[2]);
                return null;
            case "glLinkProgram":
                Program p = programs.get(a[0]);
                // Linked when every attached shader has source; GL also checks that the shaders
                // fit together.
                p.linked = !p.attached.isEmpty();
                for (int id : p.attached) {
                    p.linked &= shaders.get(id).compiled;
                }
                p.linkedParameters = new HashMap<Integer, Integer>(p.parameters);
                return null;
            case "glValidateProgram":
                // Copies the link result; GL also checks that the program can run in the current
                // state.
                programs.get(a[0]).validated = programs.get(a[0]).linked;
                return null;
            case "glGetObjectParameterivARB":
                IntBuffer out = (IntBuffer) a[2];
                out.put(out.position(), objectParameter((Integer) a[0], (Integer) a[1]));
                return null;
            case "glGetInfoLogARB":
                byte[] log = log((Integer) a[0]).getBytes();
                int n = Math.max(0, Math.min(log.length, (Integer) a[1] - 1));
                ByteBuffer buf = (ByteBuffer) a[3];
                buf.put(buf.position(), log, 0, n);
                if ((Integer) a[1] > 0) {
                    buf.put(buf.position() + n, (byte) 0);
                }
                ((IntBuffer) a[2]).put(((IntBuffer) a[2]).position(), n);
                return null;
            case "glGetIntegerv":
                if ((Integer) a[0] != GL.GL_MAX_GEOMETRY_OUTPUT_VERTICES_EXT) {
                    break;
                }
                ((int[]) a[1])[(Integer) a[2]] = MAX_GEOMETRY_OUTPUT_VERTICES;
                return null;
            case "glGetError":
                int e = _error;
                _error = GL.GL_NO_ERROR;
                return e;
            case "glUseProgram":
                current = (Integer) a[0];
                return null;
            case "glGetUniformLocation":
                Map<String, Integer> locations = programs.get(a[0]).locations;
                if (!locations.containsKey(a[1])) {
                    // Any name gets the next free location here; GL returns -1 for a name that is
                    // no active uniform of the linked program.
                    locations.put((String) a[1], locations.size());
                }
                return locations.get(a[1]);
            case "glUniform1i": case "glUniform1f": case "glUniform2i": case "glUniform2f":
            case "glUniform3f": case "glUniform4f":
                float[] v = new float[a.length - 1];
                for (int i = 0; i < v.length; i++) {
                    v[i] = ((Number) a[i + 1]).floatValue();
                }
                uniform((Integer) a[0], v);
                return null;
            case "glUniform1fv": case "glUniform3fv": case "glUniform4fvARB": case "glUniformMatrix4fv":
                // count values of the uniform's size, read from the array at the offset
                int size = name.startsWith("glUniformMatrix") ? 16 : name.charAt(9) - '0';
                float[] values = new float[(Integer) a[1] * size];
                System.arraycopy((float[]) a[a.length - 2], (Integer) a[a.length - 1], values, 0, values.length);
                uniform((Integer) a[0], values);
                return null;
        }
        throw new UnsupportedOperationException("StubGL: " + name);
    }


    private void uniform(int location, float[] v) {
        if (current == 0) {
            _error = GL.GL_INVALID_OPERATION;
        }
        else if (location != -1) {
            programs.get(current).values.put(location, v);
        }
    }


    private int objectParameter(int obj, int pname) {
        switch (pname) {
            case GL.GL_COMPILE_STATUS:
                return shaders.get(obj).compiled ? 1 : 0;
            case GL.GL_VALIDATE_STATUS:
                return programs.get(obj).validated ? 1 : 0;
            case GL.GL_INFO_LOG_LENGTH:
                return log(obj).length() + 1;
        }
        throw new UnsupportedOperationException("StubGL: object parameter " + pname);
    }


    private String log(int obj) {
        if (shaders.containsKey(obj)) {
            return shaders.get(obj).compiled ? "compiled" : "not compiled: no source";
        }
        return programs.get(obj).validated ? "validated" : "not validated";
    }
}
