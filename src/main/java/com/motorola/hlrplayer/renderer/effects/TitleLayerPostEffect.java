/*
 * Blends a title overlay onto each rendered frame with OpenGL ES 2.0. The constructor copies a
 * list of title descriptions. On each apply call, getTitleToDraw picks the first description whose
 * time span contains the frame time. If there is one, updateTexture paints its text, a dark bottom
 * gradient and an optional watermark into a bitmap and uploads it to a texture on unit 1. The
 * fragment shader then mixes that overlay over the input texture using a fade alpha computed for
 * the frame. init must run with a current GL context before apply, and close releases the program
 * and the texture.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TitleLayerPostEffect implements PostEffect {

	/**
	 * Passes clip-space positions through untouched, so the quad in rect covers the whole
	 * viewport.
	 */
	private static final String vertexShader =
			"attribute vec4 aPosition;\n" +
					"attribute vec2 aTexcoord;\n" +
					"varying vec2 vTexcoord;\n" +
					"void main() {\n" +
					"  gl_Position = aPosition;\n" +
					"  vTexcoord = aTexcoord;\n" +
					"}\n";

	/**
	 * The output is the input frame colour mixed toward the overlay by enabled * alpha * overlay
	 * alpha, and it is always opaque. The overlay's v coordinate is flipped because
	 * GLUtils.texImage2D puts the bitmap's top row at v = 0, while the quad has v = 0 at the
	 * bottom. With enabled at 0 the overlay sample has no effect, so sampler2 need not be bound.
	 */
	private static final String fragmentShader =
			"precision mediump float;\n" +
					"uniform sampler2D sampler1;\n" +
					"uniform sampler2D sampler2;\n" +
					"varying vec2 vTexcoord;\n" +
					"uniform float enabled;\n" +
					"uniform float alpha;\n" +
					"void main(){\n" +
					"  vec4 vColor_1 = texture2D(sampler1, vTexcoord);\n" +
					"  vec4 vColor_2 = texture2D(sampler2, vec2(vTexcoord.x, 1.0-vTexcoord.y));\n" +
					"  gl_FragColor = vec4(mix(vColor_1.xyz, vColor_2.xyz, enabled * alpha * vColor_2.w), 1.0);\n" +
					"}";

	/**
	 * Holds four vertices of x, y, z, u, v in triangle-strip order (bottom-left, top-left,
	 * bottom-right, top-right), spanning clip space from -1 to 1.
	 */
	private static final float[] rect = new float[]{
			-1.0f,  -1.0f,  0.0f,   0.0f,  0.0f,
			-1.0f,  1.0f,  0.0f,   0.0f,  1.0f,
			1.0f,  -1.0f,  0.0f,   1.0f,  0.0f,
			1.0f,  1.0f,  0.0f,   1.0f,  1.0f
	};

	static protected final int FLOAT_SIZE_BYTES = 4;

	static protected final int RECT_POSITION_OFFSET = 0;
	static protected final int RECT_UV_OFFSET = 3;
	static protected final int RECT_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;

	/**
	 * An interleaved copy of rect in native byte order. put leaves the buffer position at the end,
	 * so apply moves the position to each attribute's offset before handing the buffer to
	 * glVertexAttribPointer.
	 */
	final protected FloatBuffer rectVertices = ByteBuffer.allocateDirect(rect.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer().put(rect);;

	private int mShader = -1;
	private int maPosition = 0;
	private int maTexcoord = 0;
	private int muSampler = 0;
	private int muSampler2 = 0;
	private int muEnabled;
	private int muAlpha;
	private int mTitleTexId = -1;
	/**
	 * Holds the start time of the title whose pixels are in mTitleTexId; -1 means nothing has been
	 * uploaded yet.
	 */
	private long mCurrentTitleId = -1;

	/**
	 * Duration of the show title in milliseconds
	 */
	public static final long TITLE_PRESENTATION_DURATION = 3 * 1000;

	/**
	 * Static information about title
	 */
	public static class TitleDescription {
		private final String title;
		private final long start;
		private final long end;
		private final Typeface typeface;
		private final Bitmap watermark;
		private final boolean hasFadeIn;
		private final boolean hasFadeOut;

		public TitleDescription(long start, long end, String title, Typeface typeface, Bitmap watermark, boolean hasFadeIn, boolean hasFadeOut) {
			this.title = title;
			this.start = start;
			this.end = end;
			this.typeface = typeface;
			this.watermark = watermark;
			this.hasFadeIn = hasFadeIn;
			this.hasFadeOut = hasFadeOut;
		}

		/**
		 * Both ends are inclusive, so a title with start 0 and end 3000 still shows at 3000.
		 */
		public boolean isShowAt(long time) {
			return time >= start && time <= end;
		}

		public String getTitle() {
			return title;
		}
	}

	private final List<TitleDescription> titlesList = Collections.synchronizedList(new ArrayList<TitleDescription>());

	/**
	 * The list stores references to the caller's descriptions, but later adds or removals on the
	 * caller's list do not reach it.
	 */
	public TitleLayerPostEffect(List<TitleDescription> titleDescriptionList) {
		titlesList.addAll(titleDescriptionList);
	}

	private TitleDescription getTitleToDraw(long time) {
		// A synchronized list still needs a manual lock around iteration. When spans overlap, the
		// first match in list order wins.
		synchronized (this.titlesList) {
			for (TitleDescription title : titlesList) {
				if (title.isShowAt(time)) {
					return title;
				}
			}
		}

		return null;
	}

	/**
	 * This value is fixed in pixels, unlike the values below it, which scale with the frame width.
	 */
	private static final int BASE_WATERMARK_WIDTH = 200;

	private static final float BASE_GRADIENT_HEIGHT = 280f;
	private static final float BASE_FONT_SIZE = 64f;
	private static final float BASE_HORIZONTAL_INDENT = 60f;
	private static final float BASE_VERTICAL_INDENT = 240f;

	// The base scale factor is: 1 / 1280 (texture width).
	// We use this value to scale various parameters automatically when
	// the video resolution changes.
	private static final float BASE_SCALE_FACTOR = 0.00078125f;
	
	/**
	 * Re-renders only when the key differs from mCurrentTitleId, so a title is painted and
	 * uploaded once and then reused for all its frames. Needs a current GL context and the texture
	 * created by init.
	 */
	private void updateTexture(long time, int width, int height, String title, Typeface typeface, Bitmap watermark) {
		if (this.mCurrentTitleId == time) return;
		Bitmap onBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(onBitmap);
		onBitmap.eraseColor(0);

		// Worked example: a width of 1920 gives a scale of 1.5, so the gradient is 420 px, the
		// font 96 px, the left indent 90 px, and the baseline sits 360 px above the bottom (720 on
		// a 1080 frame).
		final float horizontalScale = BASE_SCALE_FACTOR * width;
		
        final float gradientHeight = BASE_GRADIENT_HEIGHT * horizontalScale;
        final float fontSize = BASE_FONT_SIZE * horizontalScale;
        final float horizontalIndent = BASE_HORIZONTAL_INDENT * horizontalScale;
        final float verticalIndent = BASE_VERTICAL_INDENT * horizontalScale;

		// The gradient and text are drawn only for a non-empty title; a watermark is drawn either
		// way.
		if (title != null && !title.isEmpty()) {
			// Runs from fully transparent at the top of the band to black at the bottom edge,
			// darkening the area behind the text.
			LinearGradient gradient = new LinearGradient(
					0, height - gradientHeight, 0, height,
					Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setShader(gradient);
			canvas.drawRect(0, (height - gradientHeight), width, height, paint);

			paint = new Paint();
			paint.setTypeface(typeface);
			paint.setTextSize(fontSize);
			paint.setAntiAlias(true);
			paint.setARGB(0xff, 0xff, 0xff, 0xff);
			canvas.drawText(title, horizontalIndent, height - verticalIndent, paint);
		}

		if (watermark != null) {
			int watermarkWidth = BASE_WATERMARK_WIDTH;
			// Keeps the watermark's aspect ratio at 200 px wide; for example, a 400x100 bitmap
			// becomes 200x50, placed in the bottom-right corner.
			int watermarkHeight = watermarkWidth * watermark.getHeight() / watermark.getWidth();
			Rect dstRect = new Rect(width - watermarkWidth + 0, height - watermarkHeight + 0, width + 0, height + 0);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(watermark, null, dstRect, paint);
		}

		// Texture 1
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		// Unit 1 is used so that the frame texture, which apply binds on unit 0, stays in place.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTitleTexId);
		GraphicsUtils.checkGlError("TitleLayerPostEffect", "glBindTexture mTextureID1");

		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, onBitmap, 0);
		GraphicsUtils.checkGlError("TitleLayerPostEffect", "texImage2D mMaskBitmap");

		// The pixels now live in the GL texture, so the bitmap's memory is released right away.
		onBitmap.recycle();

		this.mCurrentTitleId = time;
	}

	@Override
	public boolean preinit() {
		return true;
	}

	@Override
	public boolean init() {
		// Compiles the shader and looks up attribute and uniform locations; it must be called with
		// the GL context current, before any apply call.
		mShader = GraphicsUtils.createProgram(vertexShader, fragmentShader);
		maPosition = GraphicsUtils.getAttribute(mShader, "aPosition");
		maTexcoord = GraphicsUtils.getAttribute(mShader, "aTexcoord");
		muSampler = GraphicsUtils.getUniform(mShader, "sampler1");
		muSampler2 = GraphicsUtils.getUniform(mShader, "sampler2");
		muEnabled = GraphicsUtils.getUniform(mShader, "enabled");
		muAlpha = GraphicsUtils.getUniform(mShader, "alpha");
		mTitleTexId = GraphicsUtils.createTexture();

		return true;
	}

	@Override
	public void close() {
		// Resetting each handle to -1 makes a second close do nothing.
		if (mTitleTexId >= 0) {
			GraphicsUtils.deleteTexture(mTitleTexId);
			mTitleTexId = -1;
		}
		if (mShader >= 0) {
			GraphicsUtils.deleteProgram(mShader);
			mShader = -1;
		}
	}

	/**
	 * The fraction of a title's span used for each fade: with a 3000 ms span, the fade-in takes
	 * the first 1050 ms and the fade-out the last 1050 ms.
	 */
	private static final float FADE_THRESHOLD = 0.35f;

	@Override
	public void apply(int texture, int width, int height, long time) {
		TitleDescription title = getTitleToDraw(time);
		//draw title
		GLES20.glUseProgram(mShader);
		// Without a title the mix weight is zero, so the frame passes through unchanged.
		GLES20.glUniform1f(muEnabled, title == null ? 0 : 1.0f);
		GLES20.glEnableVertexAttribArray(maPosition);
		GraphicsUtils.checkGlError("TitleLayerPostEffect", "glEnableVertexAttribArray maPosition");
		rectVertices.position(RECT_POSITION_OFFSET);
		GLES20.glVertexAttribPointer(maPosition,
				3, GLES20.GL_FLOAT, false, RECT_STRIDE_BYTES, rectVertices);
		GraphicsUtils.checkGlError("TitleLayerPostEffect", "glVertexAttribPointer");
		GLES20.glEnableVertexAttribArray(maTexcoord);
		rectVertices.position(RECT_UV_OFFSET);
		GLES20.glVertexAttribPointer(maTexcoord,
				2, GLES20.GL_FLOAT, false, RECT_STRIDE_BYTES, rectVertices);
		GraphicsUtils.checkGlError("TitleLayerPostEffect", "glDisableVertexAttribArray");
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GraphicsUtils.checkGlError("TitleLayerPostEffect", "glActiveTexture(GLES20.GL_TEXTURE0)");
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GraphicsUtils.checkGlError("TitleLayerPostEffect", "glBindTexture(GLES20.GL_TEXTURE_2D, mTexture)");
		GLES20.glUniform1i(muSampler, 0);
		GraphicsUtils.checkGlError("TitleLayerPostEffect", "glUniform1i(muSampler, 0)");
		if (title != null) {
			float alpha = 1f;
			// Worked example for start 0 and end 3000: at 525 ms the alpha is 525/1050 = 0.5 while
			// fading in, it is 1 from 1050 to 1950, and at 2475 ms it is (3000-2475)/1050 = 0.5
			// while fading out. If a fade flag is off, that branch is skipped and alpha stays 1.
			if (title.hasFadeIn && time >= title.start && time <= title.start + (title.end - title.start) * FADE_THRESHOLD) {
				alpha = (time - title.start) / ((title.end - title.start) * FADE_THRESHOLD);
			} else if (time >= title.start + (title.end - title.start) * FADE_THRESHOLD && time <= title.start + (title.end - title.start) * (1f - FADE_THRESHOLD)) {
				alpha = 1;
			} else if (title.hasFadeOut && time >= title.start + (title.end - title.start) * (1f - FADE_THRESHOLD)) {
				alpha = (title.end - time) / ((title.end - title.start) * FADE_THRESHOLD);
			}

			GLES20.glUniform1f(muAlpha, alpha);
			// The title's start time is the cache key, so the texture is rebuilt only when a title
			// with a different start is shown.
			this.updateTexture(title.start, width, height, title.title, title.typeface, title.watermark);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTitleTexId);
			GraphicsUtils.checkGlError("TitleLayerPostEffect", "glBindTexture mTitleTexId");

			GLES20.glUniform1i(muSampler2, 1);
			GraphicsUtils.checkGlError("TitleLayerPostEffect", "texImage2D mMaskBitmap");
		}
		// Four vertices drawn as a strip form the two triangles of the full-screen quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GraphicsUtils.checkGlError("TitleLayerPostEffect", "glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)");

		if (title != null) {
			// Makes unit 0 active again, as it was before the title texture was bound.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		}
		GLES20.glDisableVertexAttribArray(maPosition);
		GraphicsUtils.checkGlError("TitleLayerPostEffect", "glDisableVertexAttribArray");
		GLES20.glDisableVertexAttribArray(maTexcoord);
		GraphicsUtils.checkGlError("TitleLayerPostEffect", "glDisableVertexAttribArray");
	}
}
