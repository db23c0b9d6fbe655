/*
 * Draws an animated warp-speed starfield with OpenGL ES 2.0. Up to 4000 stars fly toward the
 * camera as textured two-triangle sprites, each with its own color, trail and size. The stars can
 * sit over a background image, or give way to a static image once the device is unlocked.
 * onSurfaceChanged only records the size and raises a flag; onDrawFrame allocates everything once,
 * and when that flag is up it sets up GL state, projection, settings and star layout. Each frame
 * RenderScene uses a lock-screen frame counter to pick the live or static path. The live path runs
 * Update (move stars, fill buffers), starsRenderFrame (draw) and PostRender (store positions for
 * the next frame's trails).
 */
package com.norrenex.starfieldtvlivewallpaper.mainrender;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.norrenex.lib_ui_base.common.RawResourceReader;
import com.norrenex.lib_ui_base.common.ShaderHelper;
import com.norrenex.lib_ui_base.common.TextureHelper;
import com.norrenex.lib_ui_base.mainrender.Background;
import com.norrenex.lib_ui_base.mainrender.Fader;
import com.norrenex.starfieldtvlivewallpaper.R;
import com.norrenex.starfieldtvlivewallpaper.common.WpConst;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The public methods that are not renderer callbacks only set flags and counters; all GL work and
 * allocation happens inside onDrawFrame.
 */
public class MainWallpaperRenderer implements GLSurfaceView.Renderer
{
    /**
     * Call counter for the throttling in IsLockScreen. Setting it to 0 makes the next IsLockScreen
     * call query the keyguard at once, which is why callers reset it before and after a forced
     * check.
     */
    private final AtomicInteger m_iLockScreenStep = new AtomicInteger(0);
    private final Context mActivityContext;
    // ---------------------------------------------------------------------------------------------------------------------------
    // Declarations
    //
    private final int m_iScrMaxStars;
    private final int m_iScrMinStars;

    /**
     * Layout constants. Each star is 6 vertices, two triangles built from 4 quad corners through
     * m_iIndexData, with 3 position, 4 color and 2 texture floats per vertex and 4 bytes per float
     * in the direct buffers. For 4000 stars the position array holds 4000 × 6 × 3 = 72000 floats.
     */
    private final int m_iBytesPerFloat;
    private final int m_iVertInStar;
    private final int mPositionDataSize;
    private final int mColorDataSize;

    private boolean m_bPreviewMode = false;
    private int m_ShaderHandle;
    //
    private final int m_iScrMaxWarp;
    private final int m_iScrMinWarp;
    private final int m_iScrWarpFactor;
    private final float m_fPI, m_fTWOPI;
    private final float m_fScrColorStepPauseMinValue;

    //
    private int mColor2Handle;
    private boolean m_bDayDreamOn;
    //
    private final int mTextureCoordinateDataSize;
    private final int m_iDefColor;
    private int m_iPrevWidth = 0;
    /**
     * Values of m_sColors: anything below COLOR_MODE_DYNAMIC is a row of m_Colors used as a single
     * color. 107 cycles colors over time and 108 colors by direction. 109 colors by star slot from
     * m_Colors and 110 by slot from the pale m_Colors2, so a respawned star keeps its color.
     * Anything above 110 is drawn white.
     */
    private final int COLOR_MODE_DYNAMIC;
    private final int COLOR_MODE_MIXED1;
    private final int COLOR_MODE_MIXED2;
    private final int COLOR_MODE_MIXED3;
    //
    @SuppressWarnings("FieldCanBeLocal")
    private final int m_LockScreenMaxSteps = 8;
    private final int m_iDefStarsCount;
    private final int m_iDefWarpSpeed;
    private final int m_iDefRotation;
    private final int m_iDefBrightness;
    //
    private final int m_iScrMaxRotation;
    private final int m_iScrMinRotation;
    private final int m_iScrMaxBrightness;
    private final int m_iScrMinBrightness;
    //
    private int m_iDefStarsSize;
    private final int m_iScrDefValue;
    /**
     * m_fColorStep grows by 0.01 per frame, and the blend toward the next color starts only once
     * it passes this value, lasting one further unit. With the default 5, a color holds for 500
     * frames and then blends for 100.
     */
    private float m_fScrColorStepPause; //Pause in dynamic color mode
    private final int m_iScrColorStepPauseDefValue;
    private final float m_fScrColorStepPauseDefValue;
    private final int m_iScrMaxWarpSpeed;
    private final int m_iScrMinWarpSpeed;
    //
    private final int m_iScrMaxStarsSize;
    private final int m_iScrMinStarsSize;
    //
    private final int m_iScrScope;
    private final int m_iScrMaxColors;
    private final float m_fScrMaxScreenRadius;
    /**
     * Upper bound of m_fColorStep, the pause plus 1 after settings are read; crossing it moves the
     * cycle to the next color.
     */
    private float m_fScrMaxColorStep;
    //
    private volatile int m_iConfigurationWidth;
    private volatile int m_iConfigurationHeight;
    //
    private float[] m_fCR;
    private float[] m_fCG;
    private float[] m_fCB;
    /**
     * Projected star position from the previous frame, divided by 300 like the current one in
     * starsUpdateVertexArray; the difference gives the trail length. Exactly zero in both marks a
     * star just created or respawned.
     */
    private float[] m_fX;
    private float[] m_fY;
    private int mPositionHandle;
    private int mColorHandle;
    private int mTextureCoordinateHandle;
    private int mMVPMatrixHandle;
    //
    // When the screen rotates, or the display changes in some other way
    private boolean m_bProceedBeforeUpdate;
    private int m_iNextColor;
    private float m_fCamAngle;
    private double m_dScale;
    /**
     * Virtual screen in star units: the shorter side is always 800 and the longer one scales with
     * the aspect ratio; the 2 fields hold the halves, used as the spawn radius.
     */
    private int m_wXScreen = 0, m_wYScreen = 0, m_wX2Screen = 0, m_wY2Screen = 0;
    /**
     * m_wWarp is the target depth step per frame, and m_wCurrentWarp moves toward it by one for
     * each star processed in starsUpdateFrame. m_wWarpSpeed is an intermediate value of the speed
     * setting.
     */
    private int m_wWarpSpeed, m_wWarp, m_wCurrentWarp;
    //
    private String m_sBackground;
    private String m_sWallpaper;
    private boolean m_bBackgroundChanged = false;
    private boolean m_bWallpaperChanged = false;
    //
    private int m_sRotation, m_sMaxWarp, m_sColors, m_sStarTrails, m_iScale, m_iBrightness;
    private boolean m_sUseBackground = false;
    private boolean m_sUseWallpaper = false;
    /**
     * m_fColor2Array holds, per vertex, the direction x and y from the center times 2.5, the trail
     * length and the star size factor, and is fed to a_Color2. starsUpdateColorArray reads the
     * direction back by dividing by 2.5, so the vertex pass must run first.
     */
    private float[] m_fColorArray, m_fColor2Array;
    private FloatBuffer m_ColorBuffer, m_Color2Buffer;
    // Texture handle
    private int m_glTextureHandle;
    private int m_TextureDataHandle;

    // -----------------------------------------------------------------------------------------------------------------------------
    // Variables for pre-render gradient stars colors
    private int m_iCurColor, m_iPrevColor;
    private FloatBuffer m_TexCoordBuffer;
    /**
     * Palettes filled by initColors: m_Colors has 9 saturated rows with row 0 white; m_Colors2 has
     * 7 pale rows and is used only by COLOR_MODE_MIXED3.
     */
    private float[][] m_Colors;
    //
    private boolean m_bGraphicsInited;
    private int[] m_iIndexData;
    /**
     * Forces an immediate keyguard query on the first RenderScene after each onSurfaceChangedBase.
     */
    private boolean m_bFirstUpdateLockScreen;

    private Background m_Background;
    private Background m_Wallpaper;
    private float m_fScale;
    private float m_fZScale;
    private float m_fColorStep;
    private float[][] m_Colors2;
    /**
     * Star position in virtual screen units around the center, plus depth. Depth starts at 6400
     * and drops by m_wCurrentWarp each frame, and the star is respawned when it reaches 0.
     */
    private int[] m_nX, m_nY, m_nZ;
    // ---------------------------------------------------------------------------------------------------------------------------
    // Classes
    private Fader m_Fader;
    /**
     * Quad template built in onSurfaceChangedBase: 4 corners of 5 floats (x, y, z, u, v), read
     * through m_iIndexData.
     */
    private float[] m_fVertexData;
    // ---------------------------------------------------------------------------------------------------------------------------
    // ALL Objects Flag: changes to true when all objects are done loading
    private volatile boolean m_bAllObjectsCreated = false;
    // ---------------------------------------------------------------------------------------------------------------------------
	/*
		Variables for synchronization
	*/
    private final Object m_oLock = new Object();
    /**
     * Set by onDestroy; once true, onSurfaceChanged and onDrawFrame return at once. m_bShutdown
     * asks onDrawFrame to make that call itself.
     */
    private volatile boolean m_bDestroyed = false;
    private volatile boolean m_bShutdown = false;
    private boolean m_bStarsInited;
    private float[] m_fVertexArray;
    private float[] m_fTexCoordArray;
    private Random rand;
    /**
     * Per-star size factor, 0.5 to 1.4, written to the fourth component of a_Color2.
     */
    private float[] m_fScaleOffset;
    // Visibility of wallpapers
    private volatile boolean m_bVisible = false;
    private boolean m_bTexCoordReady;
    /**
     * The first onDrawFrame only clears the surface.
     */
    private boolean m_bFirstTimeDraw = true;
    private boolean m_bIsLockScreen = true;
    /**
     * Frame counter for the lock-screen sequence when a static image is in use. Below 12 nothing
     * is drawn, at 12 the lock state is sampled, and 13 to 16 fade the static image in over the
     * stars. It is parked at 100 once settled.
     */
    private int m_iFirstFrames = 0;
    /**
     * Makes the next Update pre-run 100 steps; it is set again after every onSurfaceChangedBase.
     */
    private boolean m_bFirstUpdate;

    /**
     * Number of stars drawn, 100 to 4000, while all m_iScrMaxStars slots keep being simulated.
     */
    private int m_sStarsCount;
    private FloatBuffer m_VertexBuffer;
    private float[] mMVPMatrix;
    private float m_fBrightness;
    private float[] mModelMatrix;
    private float[] mViewMatrix;
    private float[] mProjectionMatrix;
    /**
     * Per-star brightness, 0.6 to 1.0, used as the alpha and as a multiplier on the RGB.
     */
    private float[] m_fCBW;

    /**
     * Only fixes constants; nothing touches GL here, and the arrays and buffers are allocated
     * later in CreateAllObjects on the first drawn frame.
     */
    public MainWallpaperRenderer(final Context activityContext)
    {
        m_iBytesPerFloat = 4;
        m_iVertInStar = 6;

        mPositionDataSize = 3;
        mColorDataSize = 4;
        mTextureCoordinateDataSize = 2;

        mActivityContext = activityContext;
        m_fScrColorStepPauseMinValue = 1;
        m_iDefWarpSpeed = 4;
        m_iDefBrightness = 100;
        m_fTWOPI = 3.1415935f * 2;
        m_fPI = 3.1415935f;

        // App Settings
        m_iScrMinRotation = -10;
        m_iScrMaxRotation = 10;
        m_iScrMinBrightness = 15;
        m_iScrMaxBrightness = 100;
        m_iDefColor = 1;
        m_iDefRotation = 4;
        m_iDefStarsCount = 1000;
        m_iScrMinStarsSize = 200;
        m_iScrMaxStarsSize = 1000;
        m_iScrMinWarpSpeed = 1;
        m_iScrMaxWarpSpeed = 10;
        m_iScrMaxStars = 4000;
        m_iScrMinStars = 100;

        //
        m_iScrDefValue = -1000;
        m_iScrColorStepPauseDefValue = 5;
        m_fScrColorStepPauseDefValue = 5.0f;
        m_fScrMaxScreenRadius = 800.0f;
        // 107, 108, 109, 110 - different modes for colors
        COLOR_MODE_DYNAMIC = 107;
        COLOR_MODE_MIXED1 = 108;
        COLOR_MODE_MIXED2 = 109;
        COLOR_MODE_MIXED3 = 110;

        //
        m_iScrScope = Math.max(m_iScrMaxStarsSize, 1000) + 280;
        m_iScrMaxWarp = 3;
        m_iScrMinWarp = 0;
        m_iScrWarpFactor = 5;

        m_iScrMaxColors = 9;
    }

    /**
     * Preview mode keeps the live starfield on screen whatever the lock-screen image setting is,
     * and leaves the stored "changed" flags in the preferences untouched.
     */
    public void EnablePreviewMode(boolean bPreview)
    {
        this.m_bPreviewMode = bPreview;
    }

    /**
     * Day-dream mode also always shows the live starfield, and it makes IsLockScreen return the
     * cached flag without querying the keyguard.
     */
    public void EnableDayDream()
    {
        m_bDayDreamOn = true;
    }

    /**
     * Left empty because the GL setup is done in onSurfaceCreatedBase, called from onDrawFrame
     * after onSurfaceChanged has raised m_bProceedBeforeUpdate, so it always runs together with
     * the size-dependent setup.
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config)
    {
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height)
    {
        if (m_bDestroyed) return;
        // These changes will take effect in the renderer thread the next time onDrawFrame is called
        m_iConfigurationWidth = width;
        m_iConfigurationHeight = height;
        m_bProceedBeforeUpdate = true;
    }

    // Queries the keyguard only on the first call and then every m_LockScreenMaxSteps calls
    private boolean IsLockScreen(Context oApplicationContext)
    {
        // Once m_bIsLockScreen is false this returns false without any query, and only onPaused
        // sets it true again. Between queries the cached flag is returned: a call that reads 0
        // queries and sets the counter to 1, calls reading 1 through 7 return the cache, and the
        // one reading 8 queries again.
        boolean bIsLockScreen = this.m_bIsLockScreen;
        if (!bIsLockScreen)
            return false;
        try
        {
            if (!m_bDayDreamOn)
            {
                int iStep = m_iLockScreenStep.getAndIncrement();
                if (iStep == 0 || iStep >= m_LockScreenMaxSteps)
                {
                    m_iLockScreenStep.set(1);
                    KeyguardManager kms = (KeyguardManager) oApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);
                    bIsLockScreen = kms != null && kms.inKeyguardRestrictedInputMode();
                }
            }
        }
        catch (Exception e)
        {
            // An exception from the system service is logged, and the cached value is returned.
            Log.e("Error:", "IsLockScreen() FAIL");
            e.printStackTrace();
        }
        return (bIsLockScreen);
    }

    // ==================================================================
    // Loads all renderer data for all particles at once
    // ==================================================================
    private void starsUpdateRenderArrays()
    {
        // The order matters: starsUpdateColorArray reads the directions that
        // starsUpdateVertexArray has just written into m_fColor2Array.
        starsUpdateVertexArray();
        starsUpdateTexCoordArray();
        starsUpdateColorArray();
    }

    // ==================================================================
    // Updates position and scaling data
    // ==================================================================
    private void starsUpdateVertexArray()
    {
        // The speed setting 1 to 10 becomes a target depth step, (s + 1) / 2 in integer math,
        // times 25. The default 4 gives 2 × 25 = 50 per frame, 10 gives 125 and 1 gives 25.
        m_wWarpSpeed = (m_sMaxWarp + 1) / 2;
        m_wWarp = m_wWarpSpeed * 25;

        float a, b, c, x, y;
        double sclc;
        float fSensitivity = m_sStarTrails;
        // Trail cap of 29 times the trail setting; with the default 45 a trail never exceeds 1305.
        float maxStarTrailLen = 29.0f * fSensitivity;
        final int iOffset = 100;
        //
        for (int i = 0; i < m_iScrMaxStars; i++)
        {
            // Calculate current stars position
            sclc = m_dScale * iOffset * 64;
            // The integer product is divided by depth in integer math before the division by 300.
            // At scale 1.0 sclc is 6400, so a star at x 400 lands at 400/300 ≈ 1.33 at depth 6400
            // and at 800/300 ≈ 2.67 at depth 3200.
            x = (float) ((m_nX[i] * (int) (sclc)) / m_nZ[i]) / 300.0f;
            y = (float) ((m_nY[i] * (int) (sclc)) / m_nZ[i]) / 300.0f;
            // Star trail length is the distance moved since the previous frame
            a = m_fX[i];
            b = m_fY[i];
            //
            c = (float) Math.hypot((a - x), (b - y)) * iOffset * fSensitivity;
            if (c > maxStarTrailLen)
                c = maxStarTrailLen;
            // No trail for freshly spawned stars
            if ((m_fX[i] < 0.00001f) && (m_fX[i] > -0.00001f) && (m_fY[i] < 0.00001f) && (m_fY[i] > -0.00001f))
                c = 0;

            // Normalized direction from the center
            float fLen = (float) Math.hypot(x, y);
            float dX = x / fLen;
            float dY = y / fLen;

            for (int iVertexIndex = 0; iVertexIndex < m_iVertInStar; iVertexIndex++)
            {
                // All six vertices of a star get the same position. The first component is the
                // quad's x, which is m_fScale × 0.001 for every corner (0.3 at the default size
                // 300), and the other two are the projected center times 150. The corners differ
                // only in their texture coordinates.
                a = x * 150.0f;
                b = 150.0f * y;
                float fDist = (float) Math.sqrt(a * a + b * b);
                //
                m_fVertexArray[i * 3 * m_iVertInStar + iVertexIndex * 3] = m_fVertexData[m_iIndexData[iVertexIndex] * 5];
                m_fVertexArray[i * 3 * m_iVertInStar + iVertexIndex * 3 + 1] = a;
                m_fVertexArray[i * 3 * m_iVertInStar + iVertexIndex * 3 + 2] = b;
                //
                m_fColor2Array[i * 4 * m_iVertInStar + iVertexIndex * 4] = dX * 2.5f;
                m_fColor2Array[i * 4 * m_iVertInStar + iVertexIndex * 4 + 1] = 2.5f * dY;
                // The trail is capped at 15 times the center distance, so stars still near the
                // middle of the screen get short trails however fast they move.
                m_fColor2Array[i * 4 * m_iVertInStar + iVertexIndex * 4 + 2] = Math.min(c, fDist * 15.0f);
                m_fColor2Array[i * 4 * m_iVertInStar + iVertexIndex * 4 + 3] = m_fScaleOffset[i];
            }
        }

        // put copies from the buffer's current position, and the buffers are exactly as long as
        // the arrays. Resetting to 0 keeps the next frame's put within bounds and lets GL read
        // from the start.
        m_VertexBuffer.put(m_fVertexArray).position(0);
        m_Color2Buffer.put(m_fColor2Array).position(0);
    }

    /**
     * Copies u and v per vertex from the quad template. These do not depend on size or settings,
     * so they are built once, and only CreateAllObjects clears the flag.
     */
    private void starsUpdateTexCoordArray()
    {
        if(m_bTexCoordReady) return; // texture coordinates are static
        for (int i = 0; i < m_iScrMaxStars; i++)
            for (int iVertexIndex = 0; iVertexIndex < m_iVertInStar; iVertexIndex++)
            {
                m_fTexCoordArray[i * 2 * m_iVertInStar + iVertexIndex * 2] = m_fVertexData[m_iIndexData[iVertexIndex] * 5 + 3];
                m_fTexCoordArray[i * 2 * m_iVertInStar + iVertexIndex * 2 + 1] = m_fVertexData[m_iIndexData[iVertexIndex] * 5 + 4];
            }

        m_TexCoordBuffer.put(m_fTexCoordArray).position(0);
        m_bTexCoordReady = true;
    }


    // ==================================================================
    // Updates color data
    // ==================================================================
    private void starsUpdateColorArray()
    {
        // Writes four floats per vertex: the RGB times the star's m_fCBW times the global
        // m_fBrightness, and an alpha of m_fCBW except in MIXED3. All six vertices of a star get
        // the same color.
        for (int i = 0; i < m_iScrMaxStars; i++)
            for (int j = 0; j < m_iVertInStar; j++)
            {
                //
                // Single color
                //
                if(m_sColors < COLOR_MODE_DYNAMIC)
                {
                    m_fColorArray[i * 4 * m_iVertInStar + j * 4] = (m_Colors[m_sColors][0] * m_fCBW[i]) * m_fBrightness;
                    m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 1] = (m_Colors[m_sColors][1] * m_fCBW[i]) * m_fBrightness;
                    m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 2] = (m_Colors[m_sColors][2] * m_fCBW[i]) * m_fBrightness;
                    m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 3] = m_fCBW[i];
                }
                else
                {
                    // ----------------------------------------------------------------------------------------------------------------------
                    //
                    // Combo colors
                    //
                    // ----------------------------------------------------------------------------------------------------------------------
                    // Mode: DYNAMIC
                    if (m_sColors == COLOR_MODE_DYNAMIC)
                    {
                        // Blend factor: the step minus the pause, 0 while the color holds and 1 at
                        // the end of the cycle. With a pause of 5, a step of 5.25 gives 25% of the
                        // next color and 75% of the current one.
                        float fPercentToNext = m_fColorStep - m_fScrColorStepPause;
                        if (fPercentToNext < 0)
                            fPercentToNext = 0;
                        //
                        float fSubPercent = (1.0f - fPercentToNext);
                        // m_fCBW is the brightness of every star
                        m_fColorArray[i * 4 * m_iVertInStar + j * 4] = (m_Colors[m_iCurColor][0] * fSubPercent + m_Colors[m_iNextColor][0] * fPercentToNext) * m_fCBW[i] * m_fBrightness;
                        m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 1] = (m_Colors[m_iCurColor][1] * fSubPercent + m_Colors[m_iNextColor][1] * fPercentToNext) * m_fCBW[i] * m_fBrightness;
                        m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 2] = (m_Colors[m_iCurColor][2] * fSubPercent + m_Colors[m_iNextColor][2] * fPercentToNext) * m_fCBW[i] * m_fBrightness;
                        m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 3] = m_fCBW[i];

                    }
                    else
                    {
                        // ----------------------------------------------------------------------------------------------------------------------
                        // Mode: color by direction from the center
                        if (m_sColors == COLOR_MODE_MIXED1)
                        {
                            // Direction read back from m_fColor2Array, which
                            // starsUpdateVertexArray wrote earlier in the same frame.
                            float fDirX = m_fColor2Array[i * 4 * m_iVertInStar + j * 4] / 2.5f;
                            float fDirY = m_fColor2Array[i * 4 * m_iVertInStar + j * 4 + 1] / 2.5f;

                            // Angle mapped to a color index in 1..6
                            float fHue = (float) ((Math.toDegrees(Math.atan2(fDirX, fDirY)) + 180.0) / 360.0) * 5.99f + 1.0f;

                            // atan2 takes x first here. Pointing straight down (0, −1) gives 180°,
                            // so fHue = 1 × 5.99 + 1 = 6.99 and iHue is 6. Pointing right (1, 0)
                            // gives 90°, so fHue = 0.75 × 5.99 + 1 ≈ 5.49 and iHue is 5.
                            int iHue = (int) fHue;

                            m_fColorArray[i * 4 * m_iVertInStar + j * 4] = (m_Colors[iHue % 7][0] * m_fCBW[i]) * m_fBrightness;
                            m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 1] = (m_Colors[iHue % 7][1] * m_fCBW[i]) * m_fBrightness;
                            m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 2] = (m_Colors[iHue % 7][2] * m_fCBW[i]) * m_fBrightness;
                            m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 3] = m_fCBW[i];

                            // In the upper half of each band the color blends toward the next row.
                            // fHue 2.75 gives the weight (2.75 − 2.5) / 0.5 = 0.5, half yellow and
                            // half green. The alpha keeps the m_fCBW written above.
                            if (fHue > 1.5f && fHue < 2.0f)
                            {
                                fHue = (fHue - 1.5f) / 0.5f;

                                m_fColorArray[i * 4 * m_iVertInStar + j * 4] = ((m_Colors[iHue % 7][0] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][0] * fHue) * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 1] = ((m_Colors[iHue % 7][1] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][1] * fHue) * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 2] = ((m_Colors[iHue % 7][2] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][2] * fHue) * m_fCBW[i]) * m_fBrightness;
                            } else if (fHue > 2.5f && fHue < 3.0f)
                            {
                                fHue = (fHue - 2.5f) / 0.5f;

                                m_fColorArray[i * 4 * m_iVertInStar + j * 4] = ((m_Colors[iHue % 7][0] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][0] * fHue) * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 1] = ((m_Colors[iHue % 7][1] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][1] * fHue) * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 2] = ((m_Colors[iHue % 7][2] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][2] * fHue) * m_fCBW[i]) * m_fBrightness;
                            } else if (fHue > 3.5f && fHue < 4.0f)
                            {
                                fHue = (fHue - 3.5f) / 0.5f;

                                m_fColorArray[i * 4 * m_iVertInStar + j * 4] = ((m_Colors[iHue % 7][0] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][0] * fHue) * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 1] = ((m_Colors[iHue % 7][1] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][1] * fHue) * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 2] = ((m_Colors[iHue % 7][2] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][2] * fHue) * m_fCBW[i]) * m_fBrightness;
                            } else if (fHue > 4.5f && fHue < 5.0f)
                            {
                                fHue = (fHue - 4.5f) / 0.5f;

                                m_fColorArray[i * 4 * m_iVertInStar + j * 4] = ((m_Colors[iHue % 7][0] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][0] * fHue) * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 1] = ((m_Colors[iHue % 7][1] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][1] * fHue) * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 2] = ((m_Colors[iHue % 7][2] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][2] * fHue) * m_fCBW[i]) * m_fBrightness;
                            } else if (fHue > 5.5f && fHue < 6.0f)
                            {
                                fHue = (fHue - 5.5f) / 0.5f;

                                m_fColorArray[i * 4 * m_iVertInStar + j * 4] = ((m_Colors[iHue % 7][0] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][0] * fHue) * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 1] = ((m_Colors[iHue % 7][1] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][1] * fHue) * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 2] = ((m_Colors[iHue % 7][2] * (1.0f - fHue) + m_Colors[(iHue + 1) % 7][2] * fHue) * m_fCBW[i]) * m_fBrightness;
                            }
                            // Band 6 wraps to row 1 rather than row 0, so the ring of colors skips
                            // white. It only fires when no branch above changed fHue, since they
                            // leave it at 1 or less.
                            if (fHue > 6.5f && fHue < 7.0f)
                            {
                                fHue = (fHue - 6.5f) / 0.5f;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4] = ((m_Colors[iHue][0] * (1.0f - fHue) + m_Colors[1][0] * fHue) * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 1] = ((m_Colors[iHue][1] * (1.0f - fHue) + m_Colors[1][1] * fHue) * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 2] = ((m_Colors[iHue][2] * (1.0f - fHue) + m_Colors[1][2] * fHue) * m_fCBW[i]) * m_fBrightness;
                            }

                        } else
                        {
                            // ----------------------------------------------------------------------------------------------------------------------
                            // Mode: MONO COLORS
                            if (m_sColors == COLOR_MODE_MIXED2)
                            {
                                // -------------------------------------------------------------------------------------------------------
                                // Calculate stars color
                                // -------------------------------------------------------------------------------------------------------
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4] = (m_Colors[i % 7][0] * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 1] = (m_Colors[i % 7][1] * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 2] = (m_Colors[i % 7][2] * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 3] = m_fCBW[i];
                            } else if (m_sColors == COLOR_MODE_MIXED3)
                            {
                                // -------------------------------------------------------------------------------------------------------
                                // Calculate star brightness
                                // -------------------------------------------------------------------------------------------------------
                                float sprite_alpha = Math.min((m_fCBW[i] - 0.6f) * 0.75f + 0.75f, 1.0f);

                                // With m_fCBW in 0.6 to 1.0, sprite_alpha runs from 0.75 to 1.05
                                // and is capped at 1.0; m_fCBW 0.8 gives 0.9. The alpha is not
                                // scaled by m_fBrightness here.
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4] = (m_Colors2[i % 7][0] * sprite_alpha) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 1] = (m_Colors2[i % 7][1] * sprite_alpha) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 2] = (m_Colors2[i % 7][2] * sprite_alpha) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 3] = sprite_alpha;
                            } else
                            {
                                // Unknown mode: white
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4] = (m_Colors[0][0] * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 1] = (m_Colors[0][1] * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 2] = (m_Colors[0][2] * m_fCBW[i]) * m_fBrightness;
                                m_fColorArray[i * 4 * m_iVertInStar + j * 4 + 3] = m_fCBW[i];
                            }
                        }
                    }
                }
            }
        m_ColorBuffer.put(m_fColorArray).position(0);
    }

    // ==================================================================
    // Settings
    // ==================================================================
    private void starsReadSettings()
    {
        // Reads and clamps all settings and derives m_fBrightness, m_fScale and
        // m_fScrMaxColorStep. It runs on every onSurfaceChangedBase, so changed preferences take
        // effect at the next size change.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
        String sColors;

        // ----------------------------------------------------------------------
        // Get stored values from the app preferences
        // ----------------------------------------------------------------------

        m_sUseBackground = preferences.getBoolean("key_sstore_use_background_scheme", false);

        m_sBackground = preferences.getString("key_sstore_background_image_scheme", "0");
        m_bBackgroundChanged = preferences.getBoolean("key_sstore_background_changed_scheme", false);

        m_sUseWallpaper = preferences.getBoolean("key_sstore_use_lockscreen_scheme", false);

        m_sWallpaper = preferences.getString("key_sstore_lockscreen_image_scheme", "0");
        m_bWallpaperChanged = preferences.getBoolean("key_sstore_lockscreen_changed_scheme", false);
        // An image name of "0" means none, so the static image is off whatever the flag says.
        if ("0".equals(m_sWallpaper))
            m_sUseWallpaper = false;

        // ----------------------------------------------------------------------
        // Scheme
        m_sStarTrails = Integer.parseInt(preferences.getString("key_sstore_starfield_trails_scheme", "45"));

        sColors = preferences.getString("key_sstore_starfield_colors_scheme", "0");

        boolean bColorIndexChanged = false;
        int iColor = Integer.parseInt(sColors);

        // Settings values 8..10 select the combo color modes 108..110
        if(iColor >= 8 && iColor <= 10)
            iColor = 100+iColor;

        // The dynamic cycle is reseeded only when the mode actually changes. CreateAllObjects
        // starts m_sColors at 0, so the first read of mode 107 counts as a change.
        if (m_sColors != iColor)
            bColorIndexChanged = true;

        m_sColors = iColor;

        if(m_sColors == COLOR_MODE_DYNAMIC && bColorIndexChanged)
        {
            // Init current and next colors in dynamic color cycle mode
            m_iCurColor = getRandomColorIdx();
            m_iPrevColor = m_iCurColor;
            m_iNextColor = generateNextColorIdx(m_iCurColor, m_iCurColor);
        }

        // seconds (dynamic colors)
        m_fScrColorStepPause = preferences.getInt("key_sstore_starfield_dynamic_interval_scheme", m_iScrColorStepPauseDefValue);
        // The cycle length is the pause plus 1 step unit. The default gives 6, about 600 frames,
        // since updateColors adds 0.01 per frame.
        m_fScrMaxColorStep = m_fScrColorStepPause + 1;

        boolean bStarfieldRotationEnabled = preferences.getBoolean("key_sstore_starfield_rotation_enabled", true);
        // With rotation disabled the camera stays fixed. Otherwise the value is clamped to −10 to
        // 10, read as thousandths of a radian per frame by getRotationAngle.
        if (bStarfieldRotationEnabled)
        {
            m_sRotation = preferences.getInt("key_sstore_starfield_rotation_scheme", m_iDefRotation);
            m_sRotation = Math.min(m_sRotation, m_iScrMaxRotation);
            m_sRotation = Math.max(m_sRotation, m_iScrMinRotation);
        } else
            m_sRotation = 0;

        m_sMaxWarp = preferences.getInt("key_sstore_starfield_speed_scheme", m_iDefWarpSpeed);
        m_sMaxWarp = Math.min(m_sMaxWarp, m_iScrMaxWarpSpeed);
        m_sMaxWarp = Math.max(m_sMaxWarp, m_iScrMinWarpSpeed);

        // The default size comes from its own key, 300 when absent, and the size itself is then
        // clamped to 200 to 1000.
        m_iDefStarsSize = preferences.getInt("key_sstore_starfield_default_size_scheme", 300);
        m_iScale = preferences.getInt("key_sstore_starfield_size_scheme", m_iDefStarsSize);
        m_iScale = Math.min(m_iScale, m_iScrMaxStarsSize);
        m_iScale = Math.max(m_iScale, m_iScrMinStarsSize);

        m_fScale = m_iScale;

        m_iBrightness = preferences.getInt("key_sstore_starfield_brightness_scheme", m_iDefBrightness);
        m_iBrightness = Math.min(m_iBrightness, m_iScrMaxBrightness);
        m_iBrightness = Math.max(m_iBrightness, m_iScrMinBrightness);

        // Brightness of 15 to 100 percent becomes a 0.15 to 1.0 multiplier on the RGB of every
        // star.
        m_fBrightness = m_iBrightness / 100.0f;

        // Clamped to 100 to 4000; only this many stars are drawn, while all slots keep moving.
        m_sStarsCount = preferences.getInt("key_sstore_starfield_count_scheme", m_iDefStarsCount);
        m_sStarsCount = Math.min(m_sStarsCount, m_iScrMaxStars);
        m_sStarsCount = Math.max(m_sStarsCount, m_iScrMinStars);
    }

    /**
     * Rewrites the fixed palettes and runs on every starsInit. Single-color modes may use any row
     * of m_Colors. Dynamic and direction modes use rows 1 to 6, red through purple, and slot mode
     * uses rows 0 to 6.
     */
    private void initColors()
    {
        // Pale star colors
        m_Colors2[0][0] = 0.69411767f;
        m_Colors2[0][1] = 0.7529412f;
        m_Colors2[0][2] = 0.8745098f;
        //
        m_Colors2[1][0] = 0.79607844f;
        m_Colors2[1][1] = 0.83137256f;
        m_Colors2[1][2] = 0.8980392f;
        //
        m_Colors2[2][0] = 0.83137256f;
        m_Colors2[2][1] = 0.85490197f;
        m_Colors2[2][2] = 0.9019608f;
        //
        m_Colors2[3][0] = 1.0f;
        m_Colors2[3][1] = 1.0f;
        m_Colors2[3][2] = 1.0f;
        //
        m_Colors2[4][0] = 0.96862745f;
        m_Colors2[4][1] = 0.92941177f;
        m_Colors2[4][2] = 0.8235294f;
        //
        m_Colors2[5][0] = 0.9529412f;
        m_Colors2[5][1] = 0.87058824f;
        m_Colors2[5][2] = 0.7647059f;
        //
        m_Colors2[6][0] = 0.9411765f;
        m_Colors2[6][1] = 0.7372549f;
        m_Colors2[6][2] = 0.7921569f;
        //
        m_Colors[0][0] = 1.0f; //W
        m_Colors[0][1] = 1.0f;
        m_Colors[0][2] = 1.0f;
        //
        m_Colors[1][0] = 0.99607843f; //R
        m_Colors[1][1] = 0.1254902f;
        m_Colors[1][2] = 0.2509804f;
        //
        m_Colors[2][0] = 1.0f; //Y
        m_Colors[2][1] = 0.8745098f;
        m_Colors[2][2] = 0;
        //
        m_Colors[3][0] = 0.54509807f; //G
        m_Colors[3][1] = 1.0f;
        m_Colors[3][2] = 0.2901961f;
        //
        m_Colors[4][0] = 0.03529412f; //C
        m_Colors[4][1] = 0.84705883f;
        m_Colors[4][2] = 1.0F;
        //
        m_Colors[5][0] = 0.1882353f; //B
        m_Colors[5][1] = 0.3137255f;
        m_Colors[5][2] = 1.0f;
        //
        m_Colors[6][0] = 1.0f; //P
        m_Colors[6][1] = 0.0627451f;
        m_Colors[6][2] = 0.76862746f;
        //
        m_Colors[7][0] = 0.6313726f; // B
        m_Colors[7][1] = 0.85882354f;
        m_Colors[7][2] = 1.0f;
        //
        m_Colors[8][0] = 1.0f; // W
        m_Colors[8][1] = 1.0f;
        m_Colors[8][2] = 1.0f;
    }

    /**
     * Sets the virtual screen from the aspect ratio, then either creates all stars on the first
     * call or rescales existing positions. Example: 1080 × 1920 portrait gives 800 × 1422, and
     * turning to 1920 × 1080 gives 1422 × 800. The multipliers are then 800/1422 ≈ 0.56 and
     * 1422/800 ≈ 1.78, so x stretches by about 1.78 and y shrinks by the same factor.
     */
    private void starsInit(int width, int iHeight)
    {
        initColors();

        final float fScrMaxScreenSize = 800.0f;

        // To adjust star position vector to the exact center (0+/-H/2;0+/-V/2)
        float fXScreenMultiplier = m_wXScreen;
        float fYScreenMultiplier = m_wYScreen;

        if (width < iHeight)
        {
            m_wXScreen = (int) fScrMaxScreenSize;
            m_wYScreen = (int) (fScrMaxScreenSize * iHeight / width);
        }
        else
        {
            m_wYScreen = (int) fScrMaxScreenSize;
            m_wXScreen = (int) (fScrMaxScreenSize * width / iHeight);
        }
        // The multipliers are the previous virtual size over the new one. On the first call the
        // previous size is 0, so both are 0 and starsUpdateResize skips them.
        fXScreenMultiplier /= m_wXScreen;
        fYScreenMultiplier /= m_wYScreen;
        m_wX2Screen = m_wXScreen / 2;
        m_wY2Screen = m_wYScreen / 2;
        m_wWarpSpeed = 1;// The speed we're flying through space.
        // The target set here stays until starsUpdateVertexArray recomputes it from the speed
        // setting, so the 100-step pre-run in Update moves at 25.
        m_wWarp = m_iScrWarpFactor * m_iScrWarpFactor;

        // Init the stars
        if (!m_bStarsInited)
            starsCreate();
        if (m_bStarsInited)
            starsUpdateResize(fXScreenMultiplier, fYScreenMultiplier);
        m_bStarsInited = true;
    }

    /**
     * Creates every slot, including those above m_sStarsCount, so a larger count later needs no
     * new stars.
     */
    private void starsCreate()
    {
        // ------------------------------------------------------------------------------------------------------------------------------
        // Fill Vertex Buffer
        for (int i = 0; i < m_iScrMaxStars; i++)
            starsCreateOneStar(i, false);
    }

    /**
     * Places the star at random in a circle of radius half the longer virtual side, at depth 6400,
     * with random size and brightness. Respawns use half the range: in portrait 800 × 1422 a star
     * first spawns within about ±711 and later within ±355.
     */
    private void starsCreateOneStar(int i, boolean bRespawnNearCenter)
    {
        int iSize = Math.max(m_wXScreen, m_wYScreen);
        int iSize2 = Math.max(m_wX2Screen, m_wY2Screen);

        if (bRespawnNearCenter)
        {
            iSize /= 2;
            iSize2 /= 2;
        }

        // Generate a random point in a circle:
        // 1. Get random x, y.
        // 2. If x^2 + y^2 > radius^2 then discard the generated numbers
        // and repeat 1 (at most 10 tries)
        // otherwise use this x, y.
        int iRadius2 = iSize2 * iSize2;
        int x = 0, y = 0;
        // After 10 rejected tries the last point is kept even if it lies outside the circle, so
        // the loop always ends.
        for (int j = 0; j < 10; j++)
        {
            // nextInt(iSize) − iSize2 spans −iSize2 to iSize − iSize2 − 1; with iSize 1422 that is
            // −711 to 710.
            x = rand.nextInt(iSize) - iSize2;
            y = rand.nextInt(iSize) - iSize2;
            if ((x * x + y * y) <= iRadius2)
                break;
        }

        m_nX[i] = x;
        m_nY[i] = y;
        m_nZ[i] = 6400;

        float fBase = rand.nextFloat() * 0.3f + 0.5f;
        m_fCR[i] = fBase + rand.nextFloat() * 0.2f;
        m_fCG[i] = fBase + rand.nextFloat() * 0.2f;
        m_fCB[i] = fBase + rand.nextFloat() * 0.2f;
        m_fCBW[i] = 0.6f + rand.nextFloat() * 0.4f;
        // set stars init coordinates
        m_fX[i] = 0;
        // A zero previous position marks the star as new, so starsUpdateVertexArray gives it no
        // trail on its first frame instead of a streak from its old place.
        m_fY[i] = 0;
        // -----------------------------------------------------------------------------------------------------------------------
        int iScaleFilter = 2;
        // Even slots get sizes 0.5 to 1.0 and odd slots 0.75 to 1.0. Every 100th slot, always
        // even, becomes a big star of 1.2 to 1.4. Any star under 0.7 then gets brightness 0.7 to
        // 1.0.
        if(i % iScaleFilter == 0)
            m_fScaleOffset[i] = 0.5f + rand.nextFloat() * 0.5f;
        else
            m_fScaleOffset[i] = 0.75f + rand.nextFloat() * 0.25f;
        // To make big stars
        if(i % 100 == 0)
        {
            m_fScaleOffset[i] = 1.2f + rand.nextFloat() * 0.2f;
            m_fCBW[i] = 0.75f + rand.nextFloat() * 0.25f;
        }
        // This make small stars brighter
        if(m_fScaleOffset[i] < 0.7f)
            m_fCBW[i] = 0.7f + rand.nextFloat() * 0.3f;
    }

    /**
     * Dividing by the old/new ratio multiplies by new/old, so stars keep their place relative to
     * the screen size; the cast truncates to integers.
     */
    private void starsUpdateResize(float fXScreenMultiplier, float fYScreenMultiplier)
    {
        // These are used to calculate the screen coords of a star
        for (int i = 0; i < m_iScrMaxStars; i++)
        {
            // Positions are divided by old virtual size / new virtual size. The 0.001 threshold
            // skips the first call, where the old size is 0.
            if(fXScreenMultiplier > 0.001f)
                m_nX[i] = (int) (m_nX[i] / fXScreenMultiplier);
            if(fYScreenMultiplier > 0.001f)
                m_nY[i] = (int) (m_nY[i] / fYScreenMultiplier);
        }
    }

    /**
     * Advances every slot, respawns stars that passed the camera or left the visible radius, then
     * advances the color cycle; dScale scales the projection. At scale 1, x 100 at depth 700
     * projects to 100 × 6400 / 700 ≈ 914, past the 800 radius, so the star respawns. At depth 800
     * it gives exactly 800 and stays.
     */
    private void starsUpdateFrame(double dScale)
    {
        m_dScale = dScale;
        // Move each star
        for (int i = 0; i < m_iScrMaxStars; i++)
        {
            // The current warp steps once per star inside the loop, so a gap of up to 4000 closes
            // within a single frame. Going from 0 to a target of 50, stars 0 to 49 move by 1 to 50
            // and every later star by 50.
            if (m_wCurrentWarp < m_wWarp)
                m_wCurrentWarp++;
            else if (m_wCurrentWarp > m_wWarp)
                m_wCurrentWarp--;

            // A star at or below 0 is respawned before the projection below, which resets its
            // depth to 6400 before anything divides by it.
            m_nZ[i] = m_nZ[i] - m_wCurrentWarp;

            // Respawn stars that passed the camera
            if (m_nZ[i] <= 0)
                starsCreateOneStar(i, true);

            // Calculate current stars position
            int x = (int) (m_nX[i] * (m_dScale * 6400.0) / m_nZ[i]);
            int y = (int) (m_nY[i] * (m_dScale * 6400.0) / m_nZ[i]);

            // Respawn stars that left the visible radius
            if ((float) Math.hypot(x, y) > m_fScrMaxScreenRadius)
                starsCreateOneStar(i, true);
        }
        updateColors();
    }

    /**
     * Runs every frame in every mode, but only dynamic mode reads the result. With a max step of 6
     * the colors shift about every 600 frames, and the new next color avoids both the current and
     * the previous one.
     */
    private void updateColors()
    {
        m_fColorStep += 0.01f;
        if (m_fColorStep > m_fScrMaxColorStep) //For dynamic mode
        {
            // Reset color percent
            m_fColorStep = 0.0f;
            m_iPrevColor = m_iCurColor;
            m_iCurColor = m_iNextColor;
            // Give new random colors for next iteration
            m_iNextColor = generateNextColorIdx(m_iCurColor, m_iPrevColor);
        }
    }

    /**
     * Redraws until the index differs from both arguments. Among 6 indices at least 4 qualify, or
     * 5 when both arguments are equal.
     */
    private int generateNextColorIdx(int iCurColor, int iPrevColor)
    {
        int iNextColor;
        do
        {
            iNextColor = getRandomColorIdx();
            if (iNextColor != iCurColor &&
                iNextColor != iPrevColor)
                break;
        } while (true);
        return iNextColor;
    }

    // Random color index in 1..6
    private int getRandomColorIdx()
    {
        // 1 + nextInt(6) gives 1 to 6, leaving out row 0 (white).
        int iColorIdx = 1;
        iColorIdx += rand.nextInt(6);
        iColorIdx = Math.min(iColorIdx, 6);
        return (iColorIdx);
    }

    /**
     * Radians added to the camera angle per frame. Setting 4 gives 0.004, about 1571 frames per
     * full turn, and negative settings turn the other way.
     */
    private float getRotationAngle()
    {
        return m_sRotation / 1000.0f;
    }

    // Stores the current screen positions for the next frame's trail length
    private void PostRender()
    {
        float x, y;

        // Runs after drawing, so the positions stored are this frame's, and the next frame's
        // starsUpdateVertexArray measures trails against them. Only the drawn slots are stored.
        for (int i = 0; i < m_sStarsCount; i++)
        {
            if (i < m_iScrMaxStars)
            {
                x = (float) ((m_nX[i] * (m_dScale * 100.0f * 64.0f)) / m_nZ[i]);
                y = (float) ((m_nY[i] * (m_dScale * 100.0f * 64.0f)) / m_nZ[i]);
                m_fX[i] = x / 300.0f;
                m_fY[i] = y / 300.0f;
            }
        }
    }

    /**
     * The background is drawn first, under the additive stars whose blend RenderScene has set. The
     * blend then switches to alpha blending for the fader overlay.
     */
    private void RenderLiveWallpaper()
    {
        if (m_sUseBackground)
            m_Background.Draw();
        Update(1.0);
        starsRenderFrame();
        PostRender();
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        m_Fader.Draw(mMVPMatrix);
    }

    /**
     * Update keeps the stars moving without drawing them, so the starfield has carried on when the
     * live path returns.
     */
    private void RenderStaticWallpaper()
    {
        Update(1.0);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        m_Wallpaper.Draw();
        m_Fader.Draw(mMVPMatrix);
    }

    /**
     * With no static image, or in preview or day-dream mode, the live starfield is always shown.
     * Otherwise frames 0 to 11 only clear, and after that a locked screen shows stars while an
     * unlocked one shows the image. Frame 12 draws the image at opacity 0 without stars. Frames 13
     * to 16 draw stars with the image over them at 0.2, 0.4, 0.6 and 0.8.
     */
    private void RenderScene()
    {
        UpdateLockScreen(1.0);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        if (!m_sUseWallpaper || m_bPreviewMode || m_bDayDreamOn)
        {
            RenderLiveWallpaper();
            return;
        }
        if (m_iFirstFrames >= 12)
        {
            if (m_bIsLockScreen)
            {
                RenderLiveWallpaper();
                return;
            }

            // Fade the static wallpaper in over frames 12..16
            if (m_iFirstFrames < 17)
            {
                float fWallpaperOpacity = (m_iFirstFrames - 12) / 5.0f;
                if (m_iFirstFrames < 13)
                {
                    fWallpaperOpacity = 0.0f;
                } else
                    RenderLiveWallpaper();

                m_Wallpaper.SetCustomOpacity(fWallpaperOpacity);
                RenderStaticWallpaper();
                return;

            } else
                m_Wallpaper.ResetOpacity();

            RenderStaticWallpaper();
            return;
        }
        return;
    }

    /**
     * Turns the camera around the view axis by giving setLookAtM an up vector at m_fCamAngle. The
     * angle is advanced after the matrix is built, so each frame shows the previous angle. Shader
     * locations are looked up every frame.
     */
    private void starsRenderFrame()
    {
        if (!m_bStarsInited) return;
        // Set the camera position (View matrix)
        float fXpitch = (float) Math.cos(m_fCamAngle);
        float fYpitch = (float) Math.sin(m_fCamAngle);
        Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, 1.5f, 0f, 0f, 0f, fXpitch, fYpitch, 0f);
        // Update rotation
        m_fCamAngle = m_fCamAngle + getRotationAngle();
        // The angle is kept within -2π..2π for either direction of rotation.
        if (m_fCamAngle > m_fTWOPI)
            m_fCamAngle = m_fCamAngle - m_fTWOPI;
        else if (m_fCamAngle < -m_fTWOPI)
            m_fCamAngle = m_fCamAngle + m_fTWOPI;

        GLES20.glUseProgram(m_ShaderHandle);
        mMVPMatrixHandle = GLES20.glGetUniformLocation(m_ShaderHandle, "u_MVPMatrix");
        m_glTextureHandle = GLES20.glGetUniformLocation(m_ShaderHandle, "u_Texture");
        mPositionHandle = GLES20.glGetAttribLocation(m_ShaderHandle, "a_Position");
        mColorHandle = GLES20.glGetAttribLocation(m_ShaderHandle, "a_Color");
        mColor2Handle = GLES20.glGetAttribLocation(m_ShaderHandle, "a_Color2");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(m_ShaderHandle, "a_TexCoordinate");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandle);
        // Texture unit 0 holds the star sprite that onSurfaceCreatedBase loaded.
        GLES20.glUniform1i(m_glTextureHandle, 0);

        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, 0.0f, 0.0f, 0.0f);

        m_VertexBuffer.position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, m_VertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        m_ColorBuffer.position(0);
        GLES20.glVertexAttribPointer(mColorHandle, mColorDataSize, GLES20.GL_FLOAT, false, 0, m_ColorBuffer);
        GLES20.glEnableVertexAttribArray(mColorHandle);

        m_Color2Buffer.position(0);
        GLES20.glVertexAttribPointer(mColor2Handle, mColorDataSize, GLES20.GL_FLOAT, false, 0, m_Color2Buffer);
        GLES20.glEnableVertexAttribArray(mColor2Handle);

        m_TexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0, m_TexCoordBuffer);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

        // MVP = projection × view × model, with the model matrix left as identity; the fader in
        // RenderLiveWallpaper draws with this same matrix.
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

        // Draws only the first m_sStarsCount stars, although the buffers hold all 4000.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, m_sStarsCount * m_iVertInStar);
        GLES20.glDisableVertexAttribArray(mColorHandle);
        GLES20.glDisableVertexAttribArray(mColor2Handle);
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    /**
     * Drives m_iFirstFrames. Example after onPaused with a static image: frames 1 to 11 draw
     * nothing, and at 12 the keyguard is queried. If unlocked, the counter jumps to 100 and the
     * image shows at once. If locked, stars show while later checks, every 8th frame, watch for an
     * unlock, which sets the counter back to 12 to start the fade.
     */
    private void UpdateLockScreen(double dTimeLocked)
    {
        m_iFirstFrames += 1;
        if (m_bFirstUpdateLockScreen)
        {
            m_bFirstUpdateLockScreen = false;

            m_iLockScreenStep.set(0);
            m_bIsLockScreen = IsLockScreen(mActivityContext);
            m_iLockScreenStep.set(0);

            // Unlocked at the first check, so the wait is skipped and the final state shows at
            // once.
            if (!m_bIsLockScreen)
                m_iFirstFrames = 100;
        }

        if (!m_sUseWallpaper || m_bPreviewMode || m_bDayDreamOn)
        {
            m_iFirstFrames = 100;
            return;
        }

        if (m_iFirstFrames >= 12)
        {
            boolean bIsLockScreen = IsLockScreen(mActivityContext);
            if (m_iFirstFrames == 12)
                m_bIsLockScreen = bIsLockScreen;
            // A change from locked to unlocked restarts at 12 to run the fade; a change from
            // unlocked to locked jumps to 100 and shows stars with no transition.
            if (bIsLockScreen != m_bIsLockScreen)
            {
                if (m_bIsLockScreen)
                    m_iFirstFrames = 12;
                else
                    m_iFirstFrames = 100;

                m_bIsLockScreen = bIsLockScreen;
            } else
            {
                // Unlocked when the wait ends: no fade. A fade that a change started runs on.
                if (!m_bIsLockScreen && m_iFirstFrames == 12)
                    m_iFirstFrames = 100;
            }
        }

        if (m_iFirstFrames >= 17)
            m_iFirstFrames = 100;
    }

    /**
     * dTimeLocked moves the fader and is passed to starsUpdateFrame as the projection scale; both
     * callers pass 1.0. The first call after a surface change pre-runs 100 steps so the stars are
     * spread out before the first shown frame, then resets the fader.
     */
    private void Update(double dTimeLocked)
    {
        if (m_bFirstUpdate)
        {
            m_bFirstUpdate = false;
            // Pre-run the simulation so the starfield is already populated
            for (int i = 0; i < 100; i++)
            {
                starsUpdateFrame(1.0);

                PostRender();
            }
            starsUpdateRenderArrays();
            m_Fader.Reset();
        }
        // Update stars and fader effect animation
        m_Fader.Update(dTimeLocked);
        starsUpdateFrame(dTimeLocked);
        starsUpdateRenderArrays();
    }

    /**
     * Sprites are drawn with depth test and culling off and with additive blending, so overlapping
     * stars add up instead of hiding each other. The shader and texture are loaded only on the
     * first call.
     */
    private void onSurfaceCreatedBase()
    {
        // Set the background clear color to transparent black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        // Set the camera position (View matrix)
        Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, 1.5f, 0f, 0f, 0f, 0f, 1f, 0f);
        if (!m_bGraphicsInited)
        {
            // --------------------------------------------------------------------------------------------------------------
            // Load vertex shader from file
            final String vertexShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.star_vertex_shader);
            // Load fragment shader from file
            final String fragmentShader = RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.star_fragment_shader);
            // --------------------------------------------------------------------------------------------------------------
            final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
            final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
            // The names list the attributes to bind before linking, matching those that
            // starsRenderFrame looks up.
            m_ShaderHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, new String[] { "a_Position", "a_Color", "a_Color2",
                    "a_TexCoordinate" });
            // --------------------------------------------------------------------------------------------------------------
            m_TextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.star);
            m_bGraphicsInited = true;
        }
    }

    /**
     * The order is lock check, viewport and projection, settings (the quad template needs
     * m_fScale), quad template, stars, then images. It ends by flagging the next RenderScene to
     * recheck the lock state and pre-run the stars.
     */
    private void onSurfaceChangedBase(int width, int iHeight)
    {
        m_iLockScreenStep.set(0);
        m_bIsLockScreen = IsLockScreen(mActivityContext);
        m_iLockScreenStep.set(0);

        // A locked screen sets the counter to 0 so the 12-frame wait runs; otherwise 100, the
        // final state.
        if (m_bIsLockScreen)
            m_iFirstFrames = 0;
        else
            m_iFirstFrames = 100;
        // Adjust the viewport based on geometry changes, such as screen rotation
        GLES20.glViewport(0, 0, width, iHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Create a new perspective projection matrix. The height will stay the same while the width will vary as per aspect
        // ratio.
        final float ratio = (float) width / iHeight;
        final float left = -ratio;
        final float right = ratio;
        final float bottom = -1.0f;
        final float top = 1.0f;
        final float near = 0.010f;
        final float far = 100f;
        // The shorter side always spans −1 to 1 at the near plane and the longer side the aspect
        // ratio: 1080 × 1920 portrait gives x −1 to 1 and y about −1.78 to 1.78.
        if (width > iHeight)
            Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);
        else
        {
            final float Xratio = (float) iHeight / width;
            final float Xleft = -1.0f;
            final float Xright = 1.0f;
            final float Xbottom = -Xratio;
            final float Xtop = Xratio;
            final float Xnear = 0.010f;
            final float Xfar = 100f;
            Matrix.frustumM(mProjectionMatrix, 0, Xleft, Xright, Xbottom, Xtop, Xnear, Xfar);
        }
        starsReadSettings();
        // Star quad: x, y, z, u, v per vertex
        m_fVertexData = new float[] { m_fScale * 0.001f, m_fScale * -0.001f, m_fZScale * 0.001f, 0.0f, 0.0f,
                m_fScale * 0.001f, m_fScale * 0.001f, m_fZScale * 0.001f, 0.0f, 1.0f,
                m_fScale * 0.001f, m_fScale * 0.001f, m_fZScale * 0.001f, 1.0f, 1.0f,
                m_fScale * 0.001f, m_fScale * -0.001f, m_fZScale * 0.001f, 1.0f, 0.0f };
        starsInit(width, iHeight);
        // A width change forces both images to be recreated even if the preferences say they are
        // unchanged; this includes the first call, when m_iPrevWidth is 0.
        if (m_iPrevWidth != width)
        {
            m_bWallpaperChanged = true;
            m_bBackgroundChanged = true;
        }
        // Assign background texture
        if (!"0".equals(m_sBackground) && m_sUseBackground)
        {
            // A new Background replaces the old one only when it is marked changed; otherwise the
            // existing object just gets PreInit for the new size.
            if (m_bBackgroundChanged)
            {
                m_Background = new Background(mActivityContext);
                m_bBackgroundChanged = false;
                // Reset changes flag
                if (!m_bPreviewMode)
                {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("key_sstore_background_changed_scheme", false);
                    // commit writes synchronously. In preview mode the stored flag stays true, so
                    // the next starsReadSettings reads it as changed again.
                    editor.commit();
                }
                FreeMemory();
            }
            m_Background.PreInit(width, iHeight, m_sBackground);
        }
        // Assign wallpaper texture
        if (!"0".equals(m_sWallpaper) && m_sUseWallpaper)
        {
            if (m_bWallpaperChanged)
            {
                m_Wallpaper = new Background(mActivityContext);
                m_bWallpaperChanged = false;
                // Reset changes flag
                if (!m_bPreviewMode)
                {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("key_sstore_lockscreen_changed_scheme", false);
                    editor.commit();
                }
                FreeMemory();
            }
            m_Wallpaper.PreInit(width, iHeight, m_sWallpaper);
        }
        //Collect previous windows size changes
        m_iPrevWidth = width;
        m_bFirstUpdate = true;
        m_bFirstUpdateLockScreen = true;
    }

    /**
     * The order per frame is shutdown check, skip of the very first frame, one-time allocation,
     * pending setup, clear, then draw. A failed allocation leaves a cleared frame and is retried
     * on the next frame.
     */
    @Override
    public void onDrawFrame(GL10 gl)
    {
        if (m_bShutdown)
            onDestroy();

        if ((m_bDestroyed) || (m_bShutdown))
            return;

        if (m_bFirstTimeDraw)
        {
            // Skip the first frame
            m_bFirstTimeDraw = false;
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            return;
        }

        CreateAllObjects();
        if (!m_bAllObjectsCreated)
        {
            // Clear buffers if objects not loaded yet
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            return;
        }
        // Setup runs only here, on the drawing thread, using the size stored by the latest
        // onSurfaceChanged.
        if (m_bProceedBeforeUpdate)
        {
            // Init shaders and other things here
            onSurfaceCreatedBase();
            // Calculate window sizes after rotation and other system events and do other things
            onSurfaceChangedBase(m_iConfigurationWidth, m_iConfigurationHeight);
            m_bProceedBeforeUpdate = false;
        }
        // Clear the rendering surface.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        RenderScene();
    }

    /**
     * Acts only on a change from visible to hidden. It makes the next appearance start the lock
     * sequence over: with the counter at 0, there are 12 silent frames before the keyguard is
     * sampled.
     */
    public void onPaused()
    {
        if (!m_bVisible)
            return;
        m_bVisible = false;
        // Set lockscreen for next reload
        m_bIsLockScreen = true;
        m_iFirstFrames = 0;
        // Emulate new start
        m_iLockScreenStep.set(0);
    }

    /**
     * Acts only on a change from hidden to visible; the reset makes the next IsLockScreen call
     * query the keyguard.
     */
    public void onResume()
    {
        if (m_bVisible)
            return;
        m_bVisible = true;
        // Reset lockscreen step
        m_iLockScreenStep.set(0);
    }

    /**
     * Only marks the renderer destroyed, after which onDrawFrame and onSurfaceChanged return at
     * once; repeated calls do nothing.
     */
    public void onDestroy()
    {
        try
        {
            // Check if destroy was called twice
            if (m_bDestroyed)
                return;
            m_bDestroyed = true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Allocates every per-star array and direct buffer once, sized for the maximum of 4000 stars,
     * and sets defaults that starsReadSettings later overrides. The flag is checked under m_oLock,
     * so allocation happens once. An exception leaves the flag false, and the next frame tries
     * again.
     */
    private void CreateAllObjects()
    {
        try
        {
            synchronized (m_oLock)
            {
                if (!m_bAllObjectsCreated)
                {
                    rand = new Random();
                    m_Fader = new Fader(mActivityContext, WpConst.FADER_SCALE);
                    // Background and wallpaper objects
                    m_Background = new Background(mActivityContext);
                    m_Wallpaper = new Background(mActivityContext);

                    m_fVertexArray = new float[m_iScrMaxStars * m_iVertInStar * mPositionDataSize];
                    m_fTexCoordArray = new float[m_iScrMaxStars * mTextureCoordinateDataSize * m_iVertInStar];
                    m_fColorArray = new float[m_iScrMaxStars * m_iVertInStar * mColorDataSize];
                    m_fColor2Array = new float[m_iScrMaxStars * m_iVertInStar * mColorDataSize];

                    // Direct buffers in native byte order let glVertexAttribPointer read client
                    // memory; the positions take 72000 floats, or 288000 bytes.
                    m_VertexBuffer = ByteBuffer.allocateDirect((m_fVertexArray.length) * m_iBytesPerFloat).order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
                    m_TexCoordBuffer = ByteBuffer.allocateDirect((m_fTexCoordArray.length) * m_iBytesPerFloat).order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
                    m_ColorBuffer = ByteBuffer.allocateDirect((m_fColorArray.length) * m_iBytesPerFloat).order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
                    m_Color2Buffer = ByteBuffer.allocateDirect((m_fColor2Array.length) * m_iBytesPerFloat).order(ByteOrder.nativeOrder())
                            .asFloatBuffer();

                    // ------------------------------------------------------------------------------------------------------------

                    // Load setting to class parameters
                    m_iDefStarsSize = 300;

                    // Starting values for the dynamic color cycle until the settings are read: a
                    // pause of 5 and a max step of 6.
                    m_fScrMaxColorStep = 6;
                    m_fScrColorStepPause = m_fScrColorStepPauseDefValue;

                    m_bFirstUpdate = true;
                    m_bFirstUpdateLockScreen = true;
                    m_bStarsInited = false;
                    m_nX = new int[m_iScrMaxStars];
                    m_nY = new int[m_iScrMaxStars];
                    m_nZ = new int[m_iScrMaxStars];
                    m_fX = new float[m_iScrMaxStars];
                    m_fY = new float[m_iScrMaxStars];
                    m_fCR = new float[m_iScrMaxStars];
                    m_fCG = new float[m_iScrMaxStars];
                    m_fCB = new float[m_iScrMaxStars];
                    m_fCBW = new float[m_iScrMaxStars];
                    m_fScaleOffset = new float[m_iScrMaxStars];

                    m_Colors = new float[9][3];
                    m_Colors2 = new float[7][3];
                    // -----------------------------------------------------------------------------------------------------------
                    // start stars update from scratch
                    m_fColorStep = 0.0f;

                    m_iCurColor = 1;
                    m_iNextColor = 1;
                    m_iPrevColor = 1;

                    // ------------------------------------------------------------------------------------------------------------
                    m_fCamAngle = 0;

                    m_dScale = 1.0;
                    m_wXScreen = 0;
                    m_wYScreen = 0;
                    m_wX2Screen = 0;
                    m_wY2Screen = 0;
                    // Speed
                    m_wWarpSpeed = 1;
                    m_wWarp = m_iScrWarpFactor * m_iScrWarpFactor;
                    m_wCurrentWarp = 0;
                    m_sStarTrails = 45;
                    // Starting at 0 makes the first settings read in dynamic mode count as a
                    // change, which seeds the cycle.
                    m_sColors = 0;
                    m_sRotation = m_iDefRotation;
                    m_sMaxWarp = m_iDefWarpSpeed;
                    m_sStarsCount = m_iDefStarsCount;

                    // ------------------------------------------------------------------------------------------------------------

                    m_sBackground = "0";
                    m_sUseBackground = false;
                    m_sWallpaper = "0";
                    m_sUseWallpaper = false;
                    m_bTexCoordReady = false;
                    m_iBrightness = m_iDefBrightness;
                    m_fBrightness = m_iBrightness / 100.0f;

                    m_fScale = m_iScale = m_iDefStarsSize;
                    m_fZScale = 4.0f;

                    // The two triangles of each quad use corners 0-1-2 and 2-3-0.
                    m_iIndexData = new int[] { 0, 1, 2, 2, 3, 0 };

                    // ---------------------------------------------------------------------------------------------------------------------------
                    mModelMatrix = new float[16];
                    mViewMatrix = new float[16];
                    mProjectionMatrix = new float[16];
                    mMVPMatrix = new float[16];
                    // Set flag to signal that everything is loaded successfully
                    m_bAllObjectsCreated = true;
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only requests the shutdown; onDrawFrame calls onDestroy on its next call.
     */
    public void Shutdown()
    {
        if (m_bShutdown)
            return;
        m_bShutdown = true;
    }

    private void FreeMemory()
    {
    }

    /**
     * Returns a fixed 20 whatever the renderer's state.
     */
    public long GetEconomyDelay()
    {
        return 20;
    }

}
