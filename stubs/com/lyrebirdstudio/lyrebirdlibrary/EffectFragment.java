// Stand-in for the effects library's filter set: 34 colour-matrix filters (0..33) and a call
// that applies one of them to a mutable bitmap in place.
package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * Builds a shared table of 34 color-matrix filters and applies one of them to a bitmap in place.
 * The filters are made from small helpers for saturation, hue rotation, per-channel scale plus
 * offset, channel reordering and tinting, some combined with postConcat. applyEffect builds the
 * table on its first call if needed. It returns without change for a null bitmap or an index
 * outside 0 to 33. Otherwise it walks the bitmap row by row, running red, green and blue through
 * the filter's first three rows, rounding and clamping each to 0..255. It keeps alpha as it was,
 * and the bitmap must be mutable for setPixels.
 */
public final class EffectFragment {

    /** The shared filters, null until initEffectFilters() builds them. */
    public static ColorMatrix[] effectFilters;

    private EffectFragment() {
    }

    public static void initEffectFilters() {
        ColorMatrix[] f = new ColorMatrix[34];
        f[0] = saturation(0f);                                   // Gray
        f[1] = new ColorMatrix(new float[]{                      // Sepia
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
        f[2] = new ColorMatrix(new float[]{                      // Invert
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
        f[3] = saturation(0.5f);                                 // Muted
        f[4] = saturation(1.6f);                                 // Vivid
        f[5] = saturation(2.2f);                                 // Pop
        int[] hues = {30, 60, 90, 120, 180, 240, 300};
        for (int i = 0; i < hues.length; i++) {
            f[6 + i] = hue(hues[i]);                             // Hue 30 .. Hue 300
        }
        f[13] = scaleOffset(1f, 1f, 1f, 40f);                    // Bright
        f[14] = scaleOffset(0.7f, 0.7f, 0.7f, 0f);               // Dark
        f[15] = scaleOffset(1.4f, 1.4f, 1.4f, -51f);             // Contrast
        f[16] = scaleOffset(0.7f, 0.7f, 0.7f, 38f);              // Soft
        f[17] = channels(2, 1, 0);                               // Swap: red <-> blue
        f[18] = channels(1, 2, 0);                               // Shift: r=g, g=b, b=r
        f[19] = channels(2, 0, 1);                               // Cycle: r=b, g=r, b=g
        f[20] = scaleOffset(1.15f, 1.0f, 0.85f, 0f);             // Warm
        f[21] = scaleOffset(0.85f, 1.0f, 1.15f, 0f);             // Cool
        f[22] = tint(1.0f, 0.6f, 0.7f);                          // Rose
        f[23] = tint(0.6f, 1.0f, 0.6f);                          // Leaf
        f[24] = tint(0.5f, 0.8f, 1.0f);                          // Ocean
        f[25] = new ColorMatrix(new float[]{                     // Polaroid
                1.438f, -0.062f, -0.062f, 0, 0,
                -0.122f, 1.378f, -0.122f, 0, 0,
                -0.016f, -0.016f, 1.483f, 0, 0,
                0, 0, 0, 1, 0});
        ColorMatrix vintage = new ColorMatrix(f[1]);             // Vintage: sepia, faded
        vintage.postConcat(scaleOffset(0.8f, 0.8f, 0.8f, 30f));
        f[26] = vintage;
        ColorMatrix noir = saturation(0f);                       // Noir: gray, hard contrast
        noir.postConcat(scaleOffset(1.6f, 1.6f, 1.6f, -77f));
        f[27] = noir;
        f[28] = new ColorMatrix(new float[]{                     // Night: green monochrome
                0.05f, 0.1f, 0.02f, 0, 0,
                0.3f, 0.59f, 0.11f, 0, 20,
                0.05f, 0.1f, 0.02f, 0, 0,
                0, 0, 0, 1, 0});
        ColorMatrix faded = saturation(0.6f);                    // Faded
        faded.postConcat(scaleOffset(0.75f, 0.75f, 0.75f, 50f));
        f[29] = faded;
        f[30] = scaleOffset(0f, 1f, 1f, 0f);                     // Cyan: no red
        f[31] = scaleOffset(1f, 0f, 1f, 0f);                     // Magenta: no green
        f[32] = scaleOffset(1f, 1f, 0f, 0f);                     // Yellow: no blue
        ColorMatrix lomo = saturation(1.3f);                     // Lomo
        lomo.postConcat(scaleOffset(1.2f, 1.2f, 1.2f, -20f));
        f[33] = lomo;
        effectFilters = f;
    }

    /** Applies filter {@code index} to the mutable {@code bitmap} in place; alpha is kept. */
    public static void applyEffect(int index, Bitmap bitmap) {
        if (effectFilters == null) {
            initEffectFilters();
        }
        if (bitmap == null || index < 0 || index >= effectFilters.length) {
            return;
        }
        float[] m = effectFilters[index].getArray();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                int a = c >>> 24;
                float r = (c >> 16) & 0xff;
                float g = (c >> 8) & 0xff;
                float b = c & 0xff;
                int nr = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
                int ng = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
                int nb = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
                row[x] = (a << 24) | (nr << 16) | (ng << 8) | nb;
            }
            bitmap.setPixels(row, 0, w, 0, y, w, 1);
        }
    }

    private static int clamp(float v) {
        int i = Math.round(v);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }

    private static ColorMatrix saturation(float s) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(s);
        return cm;
    }

    /** Hue rotation by {@code degrees} about the gray axis (luminance kept). */
    private static ColorMatrix hue(float degrees) {
        double rad = Math.toRadians(degrees);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrix(new float[]{
                lr + c * (1 - lr) + s * (-lr), lg + c * (-lg) + s * (-lg), lb + c * (-lb) + s * (1 - lb), 0, 0,
                lr + c * (-lr) + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * (-lb) + s * (-0.283f), 0, 0,
                lr + c * (-lr) + s * (-(1 - lr)), lg + c * (-lg) + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix scaleOffset(float r, float g, float b, float offset) {
        return new ColorMatrix(new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0});
    }

    /** Each output channel takes the input channel named (0 red, 1 green, 2 blue). */
    private static ColorMatrix channels(int forRed, int forGreen, int forBlue) {
        float[] a = new float[20];
        a[forRed] = 1;
        a[5 + forGreen] = 1;
        a[10 + forBlue] = 1;
        a[18] = 1;
        return new ColorMatrix(a);
    }

    /** Gray picture coloured with the given channel weights. */
    private static ColorMatrix tint(float r, float g, float b) {
        ColorMatrix cm = saturation(0f);
        cm.postConcat(scaleOffset(r, g, b, 0f));
        return cm;
    }
}
