package com.norrenex.lib_ui_base.mainrender;

import android.content.Context;
import android.opengl.GLES20;

import com.norrenex.lib_ui_base.common.ShaderHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A black square over the scene that fades from opaque to clear.
 */
public class Fader
{
    private static final String VERTEX_SHADER =
            "uniform mat4 u_MVPMatrix;\n" +
            "attribute vec4 a_Position;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = u_MVPMatrix * a_Position;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform float u_Alpha;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = vec4(0.0, 0.0, 0.0, u_Alpha);\n" +
            "}\n";

    private final FloatBuffer m_VertexBuffer;

    private int m_iProgramHandle = 0;
    private int m_iMVPMatrixUniform;
    private int m_iAlphaUniform;
    private float m_fAlpha = 1.0f;

    public Fader(Context context, float scale)
    {
        // Square of half-size scale at z = 0, as a triangle strip
        final float[] quad = { -scale, scale, 0.0f, -scale, -scale, 0.0f, scale, scale, 0.0f, scale, -scale, 0.0f };
        m_VertexBuffer = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_VertexBuffer.put(quad).position(0);
    }

    // Fully black again
    public void Reset()
    {
        m_fAlpha = 1.0f;
    }

    // One sixtieth per unit of time, down to 0
    public void Update(double dTime)
    {
        m_fAlpha = Math.max(0.0f, m_fAlpha - (float) (dTime / 60.0));
    }

    /**
     * Draws through the given matrix with the blending set by the caller; nothing once clear.
     */
    public void Draw(float[] mvpMatrix)
    {
        if (m_fAlpha <= 0.0f)
            return;

        // The program is made on the first draw, on the GL thread
        if (m_iProgramHandle == 0)
        {
            final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
            m_iProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, new String[] { "a_Position" });
            m_iMVPMatrixUniform = GLES20.glGetUniformLocation(m_iProgramHandle, "u_MVPMatrix");
            m_iAlphaUniform = GLES20.glGetUniformLocation(m_iProgramHandle, "u_Alpha");
        }

        GLES20.glUseProgram(m_iProgramHandle);
        GLES20.glUniformMatrix4fv(m_iMVPMatrixUniform, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(m_iAlphaUniform, m_fAlpha);

        // Location 0 as bound when linking
        m_VertexBuffer.position(0);
        GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 0, m_VertexBuffer);
        GLES20.glEnableVertexAttribArray(0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
