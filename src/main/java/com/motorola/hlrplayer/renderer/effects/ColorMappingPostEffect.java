/*
 * Recolors each frame in two GPU stages. First, the fragment shader blends every pixel toward its
 * channel average (negative strength) or toward its largest channel (positive strength). Then it
 * looks each resulting channel up in a 256-entry table. The constructor reads the strength and the
 * three tables from a CSV file into mValue and mData, with no GL needed. init builds the program
 * and an empty texture, and the first apply after that uploads the tables and sets the strength
 * uniform; close frees both, so init must run again before the next apply.
 */
package com.motorola.hlrplayer.renderer.effects;

import android.opengl.GLES20;

import com.motorola.hlrplayer.renderer.utils.GraphicsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The ColorMappingPostEffect shifts each pixel towards its average (negative value) or its
 * maximum channel (positive value), then maps the red, green and blue channels through
 * 256-entry lookup tables read from a CSV file.
 */

public class ColorMappingPostEffect implements PostEffect {
	private static final String TAG = "ColorMappingPostEffect";
	private static final String vertexShader =
		"attribute vec4 aPosition;\n"
		+ "attribute vec2 aTexcoord;\n"
		+ "varying vec2 vTexcoord;\n"
		+ "void main() {\n"
		+ "  gl_Position = aPosition;\n"
		+ "  vTexcoord = aTexcoord;\n"
		+ "}\n";

	/**
	 * Example with value -0.5 and pixel (0.2, 0.4, 0.6): avg is -0.2, so the mix is (0.3, 0.4,
	 * 0.5), halfway to the mean 0.4, and value -1 gives pure gray. With value 0.5 the same pixel
	 * becomes (0.4, 0.5, 0.6), halfway toward its maximum 0.6. Each result is then the horizontal
	 * coordinate into the table texture, reading only that channel's column.
	 */
	private static final String fragmentShader =
		"precision mediump float;\n" +
		"uniform sampler2D sampler1;\n" +
		"uniform sampler2D sampler2;\n" +
		"varying vec2 vTexcoord;\n" +
		"uniform float value;\n" +
		"void main(){\n" +
		"   vec4 vColor = texture2D(sampler1, vTexcoord);\n" +
		"   float Rnew, Gnew, Bnew;\n" +
		"   if (value <= 0.0) {\n" +
		"       float avg = value*(vColor.r+vColor.g+vColor.b)/3.0;\n" +
		"       Rnew = vColor.r*(1.0+value) - avg;\n" +
		"       Gnew = vColor.g*(1.0+value) - avg;\n" + 
		"       Bnew = vColor.b*(1.0+value) - avg;\n" +
		"   } else {\n" +
		"       float maxC = value*max(vColor.r,max(vColor.g,vColor.b));\n" +
		"       Rnew = vColor.r*(1.0-value) + maxC;\n" +
		"       Gnew = vColor.g*(1.0-value) + maxC;\n" +
		"       Bnew = vColor.b*(1.0-value) + maxC;\n" +
		"   }\n" +
		"   float r = texture2D(sampler2, vec2(Rnew, 0.5)).r;\n" +
		"   float g = texture2D(sampler2, vec2(Gnew, 0.5)).g;\n" +
		"   float b = texture2D(sampler2, vec2(Bnew, 0.5)).b;\n" +
	 "   gl_FragColor = vec4(r, g, b, 1.0);\n" +
		"}";
	
	/* corner vertices (x,y,z) and corresponding texture coordinates (x,y)
	 * lying on the plane z = 0: */
	private static final float rect[] = {
		-1.0f,-1.0f,0.0f, /**/ 0, 0,
		-1.0f, 1.0f,0.0f, /**/ 0, 1,
		 1.0f,-1.0f,0.0f, /**/ 1, 0,
		 1.0f, 1.0f,0.0f, /**/ 1, 1,
	};

    protected static final int FLOAT_SIZE_BYTES = 4;
    protected static final int RECT_UV_OFFSET = 3;
    protected static final int RECT_POSITION_OFFSET = 0;
    protected static final int RECT_STRIDE_BYTES =
        (3 + 2) * FLOAT_SIZE_BYTES;
    /**
     * Direct, native-order buffer that GL reads from; each 20-byte stride holds three position
     * floats and then two texture floats.
     */
    protected final FloatBuffer rectVertices =
        ByteBuffer.allocateDirect(rect.length * 4).
            order(ByteOrder.nativeOrder()).asFloatBuffer().put(rect);

	private int mShader = 0;
	private int maPosition = 0;
	private int maTexcoord = 0;
	private int muSampler = 0;
	private int muSampler2 = 0;
	private int mDataTexId = -1;

	private int muValue;
	private boolean mDataLoaded = false;
	/**
	 * Entry i of the red, green and blue tables sits at bytes 3i, 3i+1 and 3i+2, matching the
	 * GL_RGB texture layout; entries the CSV leaves unset stay zero.
	 */
	private byte[] mData = new byte[256*3]; // RGB vector of 256 values
	/**
	 * Stays 0 if the CSV has no v line, which passes colors to the lookup unblended.
	 */
	private float mValue = 0;


	/**
	 * Constructor
	 * 
	 * @param pathToConfigFile - path of a CSV file that has the shader value (for example: v,0.002),
	 *        and red,green,blue "transfer functions" (for example: r, 0, 10, 20...)
	 */

	public ColorMappingPostEffect(String pathToConfigFile) {
		parseCsvConfigFile(pathToConfigFile);
	}
	
	/**
	 * The first field of each line picks its target: r, g or b (any case) fills 256 entries from
	 * fields 1 to 256, and v takes field 1 as the strength; any other line is skipped, and a later
	 * line with the same key overwrites an earlier one. A table line with fewer than 257 fields
	 * throws ArrayIndexOutOfBoundsException, and a non-integer field throws NumberFormatException,
	 * so construction fails.
	 */
	private void parseCsvConfigFile(String pathToConfigFile) {
		File file = new File(pathToConfigFile);
		InputStream is = null;
		
		try {
			is = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;

			while ((line = reader.readLine()) != null) {
	            String[] data = line.split(",");
	            for (int i=0; i<256; i++) {
	                if (data[0].equalsIgnoreCase("r")) {
						// The cast keeps the low 8 bits, so 0 to 255 upload unchanged as unsigned
						// bytes, while 256 would wrap to 0.
						mData[i*3] = (byte) Integer.parseInt(data[i+1].trim());
					} else if (data[0].equalsIgnoreCase("g")) {
						mData[i*3+1] = (byte) Integer.parseInt(data[i+1].trim());
					} else if (data[0].equalsIgnoreCase("b")) {
						mData[i*3+2] = (byte) Integer.parseInt(data[i+1].trim());
					} else if (data[0].equalsIgnoreCase("v")) {
	                    // i is 0 here, so this reads field 1, and break ends the loop after it.
	                    mValue = Float.parseFloat(data[i+1]);
	                	break;
	                }
	            }
	        }
	        
	        reader.close();
	    
		} catch (IOException e) {
			// I/O failures, a missing file included, leave the constructor as unchecked
			// exceptions.
			throw new RuntimeException("Error in reading CSV file: "+e);
		} finally {
			try {
				if (is!=null) {
					is.close();
				}
			} catch(IOException e2) {
				throw new RuntimeException("Error while closing input stream: "+e2);
			}
		}
	}

	@Override
	public boolean preinit() {
		return true;
	}

	@Override
	public boolean init() {
		mShader = GraphicsUtils.createProgram(
				vertexShader, fragmentShader);
		maPosition = GraphicsUtils.getAttribute(mShader, "aPosition");
		maTexcoord = GraphicsUtils.getAttribute(mShader, "aTexcoord");
		muSampler = GraphicsUtils.getUniform(mShader, "sampler1");
		muSampler2 = GraphicsUtils.getUniform(mShader, "sampler2");
		muValue = GraphicsUtils.getUniform(mShader, "value");
		
		mDataTexId = GraphicsUtils.createTexture();
		
		return true;
	}

	@Override
	public void close() {
		GraphicsUtils.deleteProgram(mShader);
		mShader = 0;
		// Resetting mDataLoaded makes the first apply after the next init upload the tables into
		// the new texture.
		GLES20.glDeleteTextures(1, new int[] { mDataTexId }, 0);
		mDataTexId = -1;
		mDataLoaded = false;
	}

	/**
	 * Nearest filtering makes each coordinate read one whole table entry rather than a blend of
	 * neighbors, and clamping s makes coordinates outside 0..1 read the first or last entry. A row
	 * is 768 bytes, a multiple of GL's default unpack alignment of 4.
	 */
	private void updateDataTexture() {
		// Upload the lookup tables as a 256x1 RGB texture on texture unit 1
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mDataTexId);
		GLES20.glTexParameterf(
				GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_NEAREST);
		GLES20.glTexParameterf(
				GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_NEAREST);
		GLES20.glTexParameterf(
				GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
				GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(
				GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 256, 1, 0,
				GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mData));
		GraphicsUtils.checkGlError(TAG, "glTexImage2D(....)");
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		// Set so that the upload happens only once per init.
		mDataLoaded = true;
	}

	@Override
	public void apply(int texture, int width, int height, long presentationTimeUs) {
		GLES20.glUseProgram(mShader);
		GLES20.glEnableVertexAttribArray(maPosition);
		GraphicsUtils.checkGlError(TAG, "glEnableVertexAttribArray maPosition");
		rectVertices.position(RECT_POSITION_OFFSET);
		GLES20.glVertexAttribPointer(maPosition, 3, GLES20.GL_FLOAT, false, RECT_STRIDE_BYTES, rectVertices);
		GraphicsUtils.checkGlError(TAG, "glVertexAttribPointer");
		GLES20.glEnableVertexAttribArray(maTexcoord);
		rectVertices.position(RECT_UV_OFFSET);
		GLES20.glVertexAttribPointer(maTexcoord, 2, GLES20.GL_FLOAT, false, RECT_STRIDE_BYTES, rectVertices);
		GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GraphicsUtils.checkGlError(TAG, "glActiveTexture(GLES20.GL_TEXTURE0)");
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GraphicsUtils.checkGlError(TAG, "glBindTexture(GLES20.GL_TEXTURE_2D, mTexture)");
		GLES20.glUniform1i(muSampler, 0);
		GraphicsUtils.checkGlError(TAG, "glUniform1i(muSampler, 0)");
						
		// The program is already in use, as glUniform needs; a uniform's value stays with the
		// program, so later frames keep the strength without setting it again.
		if (!mDataLoaded) {
			GLES20.glUniform1f(muValue, mValue);
			updateDataTexture(); // load data:
		}
		
		// updateDataTexture leaves no texture bound, so the table is bound to unit 1 again on
		// every frame and sampler2 is pointed at that unit.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mDataTexId);
		GLES20.glUniform1i(muSampler2, 1);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);	
		GraphicsUtils.checkGlError(TAG, "glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)");
		// Unit 1 is still active, so this unbinds the table texture, while the input stays bound
		// on unit 0.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GraphicsUtils.checkGlError(TAG, "glBindTexture");
		GLES20.glDisableVertexAttribArray(maPosition);
		GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");
		GLES20.glDisableVertexAttribArray(maTexcoord);
		GraphicsUtils.checkGlError(TAG, "glDisableVertexAttribArray");
	}

}
