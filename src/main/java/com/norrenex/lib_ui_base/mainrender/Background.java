package com.norrenex.lib_ui_base.mainrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.norrenex.lib_ui_base.common.ShaderHelper;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A picked image drawn over the whole screen, centre-cropped to its aspect, with an opacity.
 */
public class Background
{
    private static final String TAG = "Background";

    private static final String VERTEX_SHADER =
            "attribute vec4 a_Position;\n" +
            "attribute vec2 a_TexCoordinate;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    v_TexCoordinate = a_TexCoordinate;\n" +
            "    gl_Position = a_Position;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D u_Texture;\n" +
            "uniform float u_Opacity;\n" +
            "varying vec2 v_TexCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(u_Texture, v_TexCoordinate);\n" +
            "    gl_FragColor = vec4(color.rgb, color.a * u_Opacity);\n" +
            "}\n";

    // Clip-space strip: top-left, bottom-left, top-right, bottom-right
    private static final float[] QUAD = { -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f };

    private final Context m_Context;
    private final FloatBuffer m_PositionBuffer;
    private final FloatBuffer m_TexCoordBuffer;

    private int m_iProgramHandle = 0;
    private int m_iTextureUniform;
    private int m_iOpacityUniform;
    private int m_iTextureHandle = 0;
    private int m_iImageWidth;
    private int m_iImageHeight;
    private boolean m_bReady = false;
    private float m_fOpacity = 1.0f;

    public Background(Context context)
    {
        // No GL work here: the GL objects are made in PreInit
        m_Context = context;
        m_PositionBuffer = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_PositionBuffer.put(QUAD).position(0);
        m_TexCoordBuffer = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Runs on the GL thread. Loads the image once, then fits it to the given screen size.
     */
    public void PreInit(int width, int height, String uri)
    {
        if (m_iTextureHandle == 0)
        {
            m_iTextureHandle = loadTexture(uri);
            if (m_iTextureHandle == 0)
                return;
        }

        if (m_iProgramHandle == 0)
        {
            final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
            m_iProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, new String[] { "a_Position", "a_TexCoordinate" });
            m_iTextureUniform = GLES20.glGetUniformLocation(m_iProgramHandle, "u_Texture");
            m_iOpacityUniform = GLES20.glGetUniformLocation(m_iProgramHandle, "u_Opacity");
        }

        // Cut the excess of the image's relatively wider side, half on each edge
        final float imageAspect = (float) m_iImageWidth / m_iImageHeight;
        final float screenAspect = (float) width / height;
        float u = 0.0f, v = 0.0f;
        if (imageAspect > screenAspect)
            u = (1.0f - screenAspect / imageAspect) / 2.0f;
        else
            v = (1.0f - imageAspect / screenAspect) / 2.0f;

        // Bitmap rows start at the top, so v = 0 is the top edge
        m_TexCoordBuffer.put(new float[] { u, v, u, 1.0f - v, 1.0f - u, v, 1.0f - u, 1.0f - v }).position(0);
        m_bReady = true;
    }

    // Returns the texture handle, or 0 when the image can't be read
    private int loadTexture(String uri)
    {
        Bitmap bitmap;
        try (InputStream in = m_Context.getContentResolver().openInputStream(Uri.parse(uri)))
        {
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Cannot read image " + uri, e);
            return 0;
        }
        if (bitmap == null)
        {
            Log.e(TAG, "Cannot decode image " + uri);
            return 0;
        }

        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Needed for images whose sides are not powers of two
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        m_iImageWidth = bitmap.getWidth();
        m_iImageHeight = bitmap.getHeight();
        bitmap.recycle();
        return textureHandle[0];
    }

    /**
     * Draws the image over the whole screen with the current opacity; nothing when not ready.
     */
    public void Draw()
    {
        if (!m_bReady)
            return;

        GLES20.glUseProgram(m_iProgramHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_iTextureHandle);
        GLES20.glUniform1i(m_iTextureUniform, 0);
        GLES20.glUniform1f(m_iOpacityUniform, m_fOpacity);

        // Locations 0 and 1 as bound when linking
        m_PositionBuffer.position(0);
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, m_PositionBuffer);
        GLES20.glEnableVertexAttribArray(0);
        m_TexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, m_TexCoordBuffer);
        GLES20.glEnableVertexAttribArray(1);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(1);
    }

    // Opacity 0..1, used for the fade-in
    public void SetCustomOpacity(float opacity)
    {
        m_fOpacity = opacity;
    }

    public void ResetOpacity()
    {
        m_fOpacity = 1.0f;
    }
}
