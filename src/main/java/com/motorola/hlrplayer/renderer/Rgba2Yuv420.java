/*
 * Rearranges or converts pixel data into YUV 4:2:0 layouts, with full-resolution luma and one
 * chroma sample per 2x2 block, taken from that block's top-left pixel without averaging. convert
 * and fromRgb2YuvSemiPlanar compute the values with integer BT.601 coefficients. The other methods
 * treat the input channels as already holding Y, U and V and only move them. The methods share no
 * state.
 */
package com.motorola.hlrplayer.renderer;

/**
 * Simple helper class to convert RGBA values to YUV420.
 * */

public class Rgba2Yuv420 {

    private Rgba2Yuv420() {

    }

    /**
     * The low byte of each int becomes Y, bits 8-15 become U and bits 16-23 become V. The step-2
     * loops produce ceil(width/2)*ceil(height/2) chroma values, so u and v need that length.
     */
    static void convert1(int[] rgba, int[] y, int[] u, int[] v, int width, int height) {

        int ypos = 0;
        int upos = 0;
        int vpos = 0;

        int image_size = (width * height);

        for (int i = 0; i < image_size; i++) {
            int c = rgba[i];
            y[ypos] = c & 0xff;
            ypos++;
        }

        for (int i = 0; i < height; i += 2) {
            for (int j = 0; j < width; j += 2) {
                int idx = (i * width + j);
                int c = rgba[idx];

                u[upos] = (c & 0xff00) >> 8;
                v[vpos] = (c & 0x00ff0000) >> 16;

                upos++;
                vpos++;
            }
        }

    }

    // The color information is duplicated on each pixel. It can be limited
    // by applying a subsampling the U and V value.
    static void convert2(byte[] rgba, int[] y, int[] u, int[] v,
            int width, int height) {

        // Input uses four bytes per pixel, so rgba needs at least 4*width*height entries; byte 0
        // feeds Y, and bytes 1 and 2 feed U and V.
        int ypos = 0;
        int upos = 0;
        int vpos = 0;
        int idx;
        int image_size = (width * height);

        for (int i = 0; i < image_size; i++) {
            y[ypos] = rgba[i * 4] & 0xff;
            ypos++;
        }

        for (int i = 0; i < height; i += 2) {
            for (int j = 0; j < width; j += 2) {
                idx = (i * width + j);

                u[upos] = (rgba[idx * 4 + 1] & 0xff);
                v[vpos] = (rgba[idx * 4 + 2] & 0xff);

                upos++;
                vpos++;
            }
        }

    }

    static void convert3(byte[] rgba, byte[] yuv, int width, int height) {

        // Plane starts
        int upos = width * height;
        // V begins a quarter-plane after U. That equals the U plane's length only when width and
        // height are both even.
        int vpos = upos + (width * height) / 4;
        int idx;
        int image_size = (width * height);

        // Y starts at the beginning.
        for (int i = 0; i < image_size; i++) {
            yuv[i] = rgba[i * 4];
        }

        for (int i = 0; i < height; i += 2) {
            for (int j = 0; j < width; j += 2) {
                idx = (i * width + j);

                yuv[upos] = (rgba[idx * 4 + 1]);
                yuv[vpos] = (rgba[idx * 4 + 2]);

                upos++;
                vpos++;
            }
        }

    }

    public static void convertYuvaToYuv420Semiplanar(byte[] rgba,
            byte[] yuv, int width, int height) {


        // Plane starts
        int ypos = 0;
        int uvpos = width * height;
        int idx;
        int image_size = (width * height);

        // Y starts at the beginning.
        for (int i = 0; i < image_size; i++) {
            yuv[ypos++] = rgba[i * 4];
        }

        // We pick up the u and v on every second pixel,  Y
        // is already copied everywhere
        for (int i = 0; i < height; i += 2) {
            for (int j = 0; j < width; j += 2) {
                idx = (i * width + j);

                // Each pair stores source byte 2 before byte 1; for 4x2 input the two pairs occupy
                // offsets 8 to 11.
                yuv[uvpos++] = (rgba[idx * 4 + 2]);
                yuv[uvpos++] = (rgba[idx * 4 + 1]);
            }
        }

    }

    /**
     * Unpacks 0xRRGGBB ints. White gives Y = ((220*255)>>8)+16 = 235 and U = V = 128, while black
     * gives Y = 16.
     */
    static void convert(int[] rgba, int[] y, int[] u, int[] v, int width,
            int height) {

        int B, G, R, Y, U, V;
        int ypos = 0;
        int upos = 0;
        int vpos = 0;

        int image_size = (width * height);

        for (int i = 0; i < image_size; i++) {
            int c = rgba[ypos];
            R = (c & 0xff0000) >> 16;
            G = (c & 0xff00) >> 8;
            B = c & 0xff;

            Y = ((66 * R + 129 * G + 25 * B) >> 8) + 16;

            // write the result in the output buffers.
            y[ypos++] = Y;
        }

        for (int i = 0; i < height; i += 2) {
            for (int j = 0; j < width; j += 2) {
                int idx = (i * width + j);
                int c = rgba[idx];
                R = (c & 0xff0000) >> 16;
                G = (c & 0xff00) >> 8;
                B = c & 0xff;

                U = ((-38 * R - 74 * G + 112 * B) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B) >> 8) + 128;

                u[upos++] = U;
                v[vpos++] = V;
            }
        }

    }

  /**
   * Input is RGB565, and each written pair puts u before v. pixelOrder walks the source
   * sequentially while i runs from width-1 down, so source pixel k of a row lands at column
   * width-1-k.
   */
  public static void fromRgb2YuvSemiPlanar(byte[] rgba, byte[] yuv, int width, int height) {
    int numPixel = width * height;
    int pixelOrder = 0;

    // picture packing, each row is written mirrored
    for (int j = 0; j < height; j++) {
      for (int i = width - 1; i >= 0; i--) {
        int rgb = 0;
        int r, g, b;
        int y, u, v;

		// raw image is RGB565, two bytes per pixel
		int c1 = (rgba[pixelOrder * 2] & 0xff);
		int c2 = (rgba[pixelOrder * 2 + 1] & 0xff);
		rgb = (c2 << 8) | (c1 & 0xff);
		// Fields are shifted up to 8 bits with the low bits left zero, so 0xFFFF gives r=248,
		// g=252, b=248 and y = (55076>>8)+16 = 231.
		r = ((rgb & 0xf800) >> 11) << 3;
		g = ((rgb & 0x07e0) >> 5) << 2;
		b = (rgb & 0x001f) << 3;

        y = ((66 * r + 129 * g + 25 * b) >> 8) + 16;

        yuv[j * width + i] = (byte) y;
        pixelOrder++;

        // U & V downsampling
        if ((i % 2 == 0) && (j % 2 == 0)) {
          u = ((-38 * r - 74 * g + 112 * b) >> 8) + 128;
          v = ((112 * r - 94 * g - 18 * b) >> 8) + 128;

          // write u,v
          int ypos = i / 2;
          int upos = j / 2;
          // The pair for block (i/2, j/2) sits at numPixel + (j/2)*width + (i/2)*2, so each chroma
          // row spans width bytes.
          yuv[upos * width + numPixel + ypos * 2] = (byte) u;
          yuv[upos * width + numPixel + ypos * 2 + 1] = (byte) v;
        }
      }
    }
  }
}
