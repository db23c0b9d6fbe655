package com.norrenex.starfieldtvlivewallpaper;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test GL: keeps attribute bindings and uniforms per program and records each draw call with
 * its uniforms and the attribute arrays it read, so tests can see what a frame drew.
 */
@Implements(GLES20.class)
public class FakeGLES20 extends ShadowGLES20
{
    public static class Draw
    {
        public int mode, count;
        public Map<String, float[]> uniforms = new HashMap<>();
        public Map<String, FloatBuffer> attributes = new HashMap<>();

        public float attribute(String name, int vertex, int size, int component)
        {
            return attributes.get(name).get(vertex * size + component);
        }
    }

    public static final List<Draw> draws = new ArrayList<>();
    public static final List<String> shaderSources = new ArrayList<>();
    public static final List<Integer> boundTextures = new ArrayList<>();
    private static final Map<Integer, Map<String, Integer>> attribLocations = new HashMap<>();
    private static final List<String> uniformNames = new ArrayList<>();
    private static final Map<Integer, Integer> uniformPrograms = new HashMap<>();
    private static final Map<Integer, float[]> uniformValues = new HashMap<>();
    private static final Map<Integer, FloatBuffer> pointers = new HashMap<>();
    private static int program;

    public static void reset()
    {
        draws.clear();
        shaderSources.clear();
        boundTextures.clear();
        attribLocations.clear();
        uniformNames.clear();
        uniformPrograms.clear();
        uniformValues.clear();
        pointers.clear();
        program = 0;
    }

    /** Draws since the last reset made by the program that uses the given uniform. */
    public static List<Draw> drawsUsing(String uniform)
    {
        List<Draw> result = new ArrayList<>();
        for (Draw draw : draws)
            if (draw.uniforms.containsKey(uniform))
                result.add(draw);
        return result;
    }

    /** Surface created and changed to a portrait screen, then the given frames, as GLSurfaceView calls them. */
    public static void drive(GLSurfaceView.Renderer renderer, int frames)
    {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        frames(renderer, frames);
    }

    public static void frames(GLSurfaceView.Renderer renderer, int frames)
    {
        for (int i = 0; i < frames; i++)
            renderer.onDrawFrame(null);
    }

    @Implementation
    protected static void glShaderSource(int shader, String string)
    {
        shaderSources.add(string);
    }

    @Implementation
    protected static void glBindAttribLocation(int program, int index, String name)
    {
        attribLocations.computeIfAbsent(program, p -> new HashMap<>()).put(name, index);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name)
    {
        return attribLocations.getOrDefault(program, new HashMap<>()).getOrDefault(name, -1);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name)
    {
        for (int i = 0; i < uniformNames.size(); i++)
            if (uniformNames.get(i).equals(name) && uniformPrograms.get(i + 1) == program)
                return i + 1;
        uniformNames.add(name);
        uniformPrograms.put(uniformNames.size(), program);
        return uniformNames.size();
    }

    @Implementation
    protected static void glUseProgram(int newProgram)
    {
        program = newProgram;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture)
    {
        boundTextures.add(texture);
    }

    @Implementation
    protected static void glUniform1i(int location, int x)
    {
        uniformValues.put(location, new float[] { x });
    }

    @Implementation
    protected static void glUniform1f(int location, float x)
    {
        uniformValues.put(location, new float[] { x });
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset)
    {
        float[] copy = new float[16];
        System.arraycopy(value, offset, copy, 0, 16);
        uniformValues.put(location, copy);
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer ptr)
    {
        pointers.put(index, (FloatBuffer) ptr);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count)
    {
        Draw draw = new Draw();
        draw.mode = mode;
        draw.count = count;
        for (Map.Entry<Integer, float[]> uniform : uniformValues.entrySet())
            if (uniformPrograms.getOrDefault(uniform.getKey(), -1) == program)
                draw.uniforms.put(uniformNames.get(uniform.getKey() - 1), uniform.getValue());
        for (Map.Entry<String, Integer> attribute : attribLocations.getOrDefault(program, new HashMap<>()).entrySet())
            if (pointers.containsKey(attribute.getValue()))
                draw.attributes.put(attribute.getKey(), pointers.get(attribute.getValue()));
        draws.add(draw);
    }
}
