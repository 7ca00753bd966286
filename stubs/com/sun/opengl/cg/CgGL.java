/*
 * STAND-IN for the Cg runtime (the jogl jar's CgGL calls Cg's native library, which is not to be
 * had here), for the tests and the example only. Compiled as test sources, these classes come
 * before the jar and replace its classes of the same names. Only the members that ShaderCG and
 * ShaderCGFX call are here. Plain state, no compiling: an effect or a program is the text of its
 * file, its parameters the declarations in that text ("type name", with an optional ": SEMANTIC",
 * at the start of a line in an effect; "uniform type name" in a program). One technique with one
 * pass per effect. A null parameter is ignored, as Cg ignores an invalid handle.
 */
package com.sun.opengl.cg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static fields hold what the native runtime and GL would, so tests can read the pass set, the
 * enabled profiles and the bound programs.
 */
public class CgGL {
    public static final int CG_NO_ERROR = 0;
    public static final int CG_FILE_READ_ERROR = 12;
    public static final int CG_SOURCE = 4112;
    public static final int CG_PROFILE_ARBVP1 = 6150;
    public static final int CG_PROFILE_ARBFP1 = 7000;
    public static final int CG_GL_VERTEX = 8;
    public static final int CG_GL_FRAGMENT = 9;

    private static final Pattern EFFECT_PARAMETER =
            Pattern.compile("(?m)^(?:uniform\\s+)?\\w+\\s+(\\w+)\\s*(?::\\s*(\\w+))?\\s*(?:=[^;]*)?;");
    private static final Pattern PROGRAM_PARAMETER = Pattern.compile("\\buniform\\s+\\w+\\s+(\\w+)");

    /** the pass whose state is set, null after it is reset */
    public static CGpass statePass;
    public static final Set<Integer> enabledProfiles = new HashSet<Integer>();
    /** the program bound for each profile */
    public static final Map<Integer, CGprogram> boundPrograms = new HashMap<Integer, CGprogram>();
    private static int error = CG_NO_ERROR;


    public static CGcontext cgCreateContext() {
        return new CGcontext();
    }

    /**
     * Empty here; Cg registers the standard OpenGL states with the context so effect passes can
     * assign them.
     */
    public static void cgGLRegisterStates(CGcontext context) {
    }

    public static int cgGetError() {
        int e = error;
        error = CG_NO_ERROR;
        return e;
    }

    public static String cgGetErrorString(int e) {
        return e == CG_FILE_READ_ERROR ? "The file could not be read." : "Cg error " + e + ".";
    }

    public static String cgGetLastListing(CGcontext context) {
        return context.listing;
    }

    private static String read(CGcontext context, String file) {
        try {
            return Files.readString(Paths.get(file));
        }
        catch (IOException e) {
            error = CG_FILE_READ_ERROR;
            context.listing = e.toString();
            return null;
        }
    }

    private static List<CGparameter> parameters(Pattern declaration, String text) {
        List<CGparameter> list = new ArrayList<CGparameter>();
        Matcher m = declaration.matcher(text);
        while (m.find()) {
            list.add(new CGparameter(m.group(1), m.groupCount() > 1 ? m.group(2) : null));
        }
        return list;
    }

    private static CGparameter find(List<CGparameter> list, String name, boolean bySemantic) {
        for (CGparameter p : list) {
            if (name.equals(bySemantic ? p.semantic : p.name)) {
                return p;
            }
        }
        return null;
    }

    // ---- effects

    public static CGeffect cgCreateEffectFromFile(CGcontext context, String file, String[] args) {
        // The args are ignored and only a failed read gives null, while Cg compiles the effect and
        // also returns null on a compile error.
        String text = read(context, file);
        if (text == null) {
            return null;
        }
        CGeffect effect = new CGeffect();
        effect.text = text;
        effect.parameters = parameters(EFFECT_PARAMETER, text);
        if (text.matches("(?s).*\\btechnique\\b.*")) {
            effect.technique = new CGtechnique();
            if (text.matches("(?s).*\\bpass\\b.*")) {
                effect.technique.pass = new CGpass(effect);
            }
        }
        return effect;
    }

    public static CGtechnique cgGetFirstTechnique(CGeffect effect) {
        return effect.technique;
    }

    public static CGtechnique cgGetNextTechnique(CGtechnique technique) {
        // Always null here, as each effect has one technique; Cg walks every technique of the
        // effect.
        return null;
    }

    /** a technique validates when it has a pass */
    public static boolean cgValidateTechnique(CGtechnique technique) {
        return technique.pass != null;
    }

    public static CGpass cgGetFirstPass(CGtechnique technique) {
        return technique.pass;
    }

    /**
     * Only records the pass; Cg applies the pass's state assignments to OpenGL.
     */
    public static void cgSetPassState(CGpass pass) {
        statePass = pass;
    }

    public static void cgResetPassState(CGpass pass) {
        if (statePass == pass) {
            statePass = null;
        }
    }

    public static CGparameter cgGetNamedEffectParameter(CGeffect effect, String name) {
        return find(effect.parameters, name, false);
    }

    public static CGparameter cgGetEffectParameterBySemantic(CGeffect effect, String semantic) {
        return find(effect.parameters, semantic, true);
    }

    // ---- programs

    public static int cgGLGetLatestProfile(int profileClass) {
        // Fixed here; Cg returns the best profile of the class that the current GL supports.
        return profileClass == CG_GL_VERTEX ? CG_PROFILE_ARBVP1 : CG_PROFILE_ARBFP1;
    }

    public static CGprogram cgCreateProgramFromFile(CGcontext context, int type, String file, int profile,
            String entry, String[] args) {
        // Type, entry and args are ignored; Cg compiles the source from the entry function and
        // returns null on a compile error.
        String text = read(context, file);
        if (text == null) {
            return null;
        }
        CGprogram program = new CGprogram();
        program.text = text;
        program.profile = profile;
        program.parameters = parameters(PROGRAM_PARAMETER, text);
        return program;
    }

    public static void cgGLLoadProgram(CGprogram program) {
        program.loaded = true;
    }

    public static void cgGLEnableProfile(int profile) {
        enabledProfiles.add(profile);
    }

    public static void cgGLDisableProfile(int profile) {
        enabledProfiles.remove(profile);
    }

    public static void cgGLBindProgram(CGprogram program) {
        boundPrograms.put(program.profile, program);
    }

    public static CGparameter cgGetNamedParameter(CGprogram program, String name) {
        return find(program.parameters, name, false);
    }

    // ---- parameter values

    private static void set(CGparameter p, float... v) {
        if (p != null) {
            p.values = v;
        }
    }

    private static float[] copy(float[] v, int offset, int n) {
        float[] values = new float[n];
        System.arraycopy(v, offset, values, 0, n);
        return values;
    }

    public static void cgSetParameter1d(CGparameter p, double x) {
        set(p, (float) x);
    }

    public static void cgSetParameter1f(CGparameter p, float x) {
        set(p, x);
    }

    public static void cgSetParameter1i(CGparameter p, int x) {
        set(p, x);
    }

    public static void cgSetParameter2f(CGparameter p, float x, float y) {
        set(p, x, y);
    }

    public static void cgSetParameter2i(CGparameter p, int x, int y) {
        set(p, x, y);
    }

    public static void cgSetParameter3f(CGparameter p, float x, float y, float z) {
        set(p, x, y, z);
    }

    public static void cgSetParameter4f(CGparameter p, float x, float y, float z, float w) {
        set(p, x, y, z, w);
    }

    public static void cgGLSetParameter1fv(CGparameter p, float[] v, int offset) {
        set(p, copy(v, offset, 1));
    }

    public static void cgGLSetParameter3fv(CGparameter p, float[] v, int offset) {
        set(p, copy(v, offset, 3));
    }

    public static void cgGLSetParameter4fv(CGparameter p, float[] v, int offset) {
        set(p, copy(v, offset, 4));
    }

    public static void cgGLSetMatrixParameterfc(CGparameter p, float[] v, int offset) {
        set(p, copy(v, offset, 16));
    }

    public static void cgGLSetMatrixParameterdc(CGparameter p, double[] v, int offset) {
        float[] values = new float[16];
        for (int i = 0; i < 16; i++) {
            values[i] = (float) v[offset + i];
        }
        set(p, values);
    }

    public static void cgGLSetTextureParameter(CGparameter p, int texture) {
        set(p, texture);
    }

    public static void cgGLSetStateMatrixParameter(CGparameter p, int matrix, int transform) {
        if (p != null) {
            p.matrix = matrix;
            p.matrixType = transform;
        }
    }
}
