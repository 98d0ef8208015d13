/*
 * Draws a texture through a fragment shader that blurs along one axis with five samples: the
 * centre plus two offsets on each side, weighted symmetrically. The step uniform sets the
 * direction and spacing. setStep requires exactly one nonzero component, so each draw blurs either
 * horizontally or vertically.
 */
package com.motorola.hlrplayer.renderer.utils;

import android.opengl.GLES20;

public class GaussianBlurMaker extends TexturedRectangle {
    private static final String TAG = "GaussianBlurQuad";
    /**
     * The weights sum to 1 (0.2270 + 2 × 0.3162 + 2 × 0.0703), so overall brightness is preserved.
     */
    private final static String sFragmentShader =
            "precision highp float;\n" +
            "uniform sampler2D sampler1;\n" +
            "uniform vec2 step;\n" +
            "varying vec2 vTextureCoord;\n" +
            "const vec3 offset = vec3( 0.0, 1.3846153846, 3.2307692308 );\n" +
            "const vec3 weight = vec3( 0.2270270270, 0.3162162162, 0.0702702703 );\n" +
            "void main(void) {\n" +
            "  vec2 center = vTextureCoord;\n" +
            "  gl_FragColor = texture2D( sampler1, center + offset[2] * step.xy) * weight[2];\n" +
            "  gl_FragColor += texture2D( sampler1, center - offset[2] * step.xy) * weight[2];\n" +
            "  gl_FragColor += texture2D( sampler1, center + offset[1] * step.xy) * weight[1];\n" +
            "  gl_FragColor += texture2D( sampler1, center - offset[1] * step.xy) * weight[1];\n" +
            "  gl_FragColor += texture2D( sampler1, center) * weight[0];\n" +
            "}\n";

    private float mStepX;
    private float mStepY;

    private int muStep = -1;

    public void setStep(float stepX, float stepY) {
        // For example, (1/width, 0) is accepted, while (0, 0) or two nonzero values throw.
        if ((stepX != 0 && stepY != 0) || (0 == stepX && 0 == stepY)) {
            throw new IllegalArgumentException("One of stepX and stepY must be zero, another - non-zero"
                + ", got" +  "  stepX = " + stepX + ", stepY = " + stepY);
        }
        mStepX = stepX;
        mStepY = stepY;
    }

    @Override
    public void deinit() {
        // -1 marks the uniform location as unknown until initializeCustoms looks it up again.
        muStep = -1;
        super.deinit();
    }

    @Override
    protected void initializeCustoms() {
        super.initializeCustoms();
        muStep = GraphicsUtils.getUniform(getProgram(), "step");
    }

    @Override
    protected void preDraw() {
        super.preDraw();
        // Uploaded on every draw, so a new step takes effect on the next draw.
        GLES20.glUniform2f(muStep, mStepX, mStepY);
        checkGlError("glUniform2f(muStep, ...)");
    }

    @Override
    protected String getFragmentShader() {
        return sFragmentShader;
    }
}
