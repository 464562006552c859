package io.teltario.matrixlivewallpaper.matrix.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import io.teltario.matrixlivewallpaper.matrix.helpers.LWPHelper;
import io.teltario.matrixlivewallpaper.matrix.helpers.TextureHelper;
import io.teltario.matrixlivewallpaper.matrix.helpers.UIGLHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * The digital rain, drawn with OpenGL ES 2.0 and built on the GL thread. Columns of glyphs fall
 * from the top, each glyph a quad textured with the current mode's texture, their trails fading.
 * Size, density, speed and colours are read from the helper every frame: the wallpaper's
 * (LWPHelper) or the app preview's (UIGLHelper).
 */
public class Matrix {

    /** Glyphs in a column's trail, its head included. */
    static final int TRAIL = 12;

    private static final String VERTEX_SHADER =
            "attribute vec2 a_pos;\n" +
                    "uniform vec4 u_rect;\n" +
                    "varying vec2 v_tex;\n" +
                    "void main() {\n" +
                    "  v_tex = vec2(a_pos.x, 1.0 - a_pos.y);\n" +
                    "  gl_Position = vec4(u_rect.xy + a_pos * u_rect.zw, 0.0, 1.0);\n" +
                    "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "uniform sampler2D u_tex;\n" +
                    "uniform vec4 u_color;\n" +
                    "varying vec2 v_tex;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = texture2D(u_tex, v_tex) * u_color;\n" +
                    "}\n";

    private final UIGLHelper helper;
    private final Random random = new Random();
    private final FloatBuffer quad;
    private final int program, aPos, uRect, uColor;
    private int texture;
    /** Pixels from the top to the bottom of each column's head glyph. */
    float[] heads;

    public Matrix(boolean wallpaper) {
        helper = wallpaper ? LWPHelper.getInstance() : UIGLHelper.getInstance();
        quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(new float[]{0, 0, 1, 0, 0, 1, 1, 1}).position(0);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        aPos = GLES20.glGetAttribLocation(program, "a_pos");
        uRect = GLES20.glGetUniformLocation(program, "u_rect");
        uColor = GLES20.glGetUniformLocation(program, "u_color");
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Uploads the texture of the helper's texture id to GL.
     */
    public void UpdateTexture() {
        Bitmap bitmap = TextureHelper.getInstance().getTexture(helper.getTextureId());
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Moves the rain one frame and draws it over width x height pixels. A glyph is size
     * thousandths of the width wide; density percent of the columns rain, spread evenly; each
     * head moves speed tenths of a glyph down a frame and starts again at the top, after a random
     * pause, once its trail is below the bottom.
     */
    public void draw(int width, int height) {
        float[] col1 = helper.getColor1(), col2 = helper.getColor2();
        GLES20.glClearColor(col1[0], col1[1], col1[2], 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        float cell = Math.max(1f, width * helper.getSize() / 1000f);
        int columns = (int) Math.ceil(width / cell);
        if (heads == null || heads.length != columns) {
            heads = new float[columns];
            for (int i = 0; i < columns; i++)
                heads[i] = random.nextFloat() * height;
        }
        float step = cell * helper.getSpeed() / 10f;
        int density = helper.getDensity();

        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(aPos);
        float glyphWidth = 2f * cell / width, glyphHeight = 2f * cell / height;
        for (int i = 0; i < columns; i++) {
            if (i * density % 100 >= density)
                continue;
            heads[i] += step;
            if (heads[i] - TRAIL * cell > height)
                heads[i] = -random.nextInt(TRAIL) * cell;
            for (int k = 0; k < TRAIL; k++) {
                GLES20.glUniform4f(uColor, col2[0], col2[1], col2[2], 1f - (float) k / TRAIL);
                GLES20.glUniform4f(uRect, -1f + i * glyphWidth,
                        1f - 2f * (heads[i] - k * cell) / height, glyphWidth, glyphHeight);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        }
    }
}
