/*
 * Holds the text screen's palette as two fixed static tables: fifteen single colors and fourteen
 * gradient color arrays. getGradient(index) reads a slot by number and throws
 * ArrayIndexOutOfBoundsException outside 0 to 13. Each of getGradient0 to getGradient13 returns
 * the same array as getGradient with that number. The arrays are handed out as they are, not
 * copied, so a caller that writes into one changes that slot for every later sticker.
 */
package bma.apps.studio.plane.utils;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

/**
 * Colors of the text screen: the single-color swatches and the 14 gradient slots, whose order
 * matches the gradient buttons.
 */
public class ColorRegistry {

    /**
     * Arrays.asList gives a fixed-size list: elements can be replaced, but adding or removing one
     * throws UnsupportedOperationException.
     */
    private static final List<Integer> colors = Arrays.asList(Color.BLACK, Color.WHITE, Color.GRAY,
            Color.RED, Color.parseColor("#FF9800"), Color.YELLOW, Color.GREEN, Color.parseColor("#009688"),
            Color.CYAN, Color.BLUE, Color.parseColor("#3F51B5"), Color.parseColor("#9C27B0"),
            Color.MAGENTA, Color.parseColor("#E91E63"), Color.parseColor("#795548"));

    /**
     * Slot 0 holds six colors and each other slot two; the text sticker passes null positions, so
     * LinearGradient spaces them evenly.
     */
    private static final int[][] gradients = {
            {Color.RED, Color.parseColor("#FF9800"), Color.YELLOW, Color.GREEN, Color.BLUE, Color.parseColor("#9C27B0")},
            {Color.YELLOW, Color.parseColor("#FF9800")},
            {Color.RED, Color.BLUE},
            {Color.parseColor("#FF9800"), Color.parseColor("#E91E63")},
            {Color.parseColor("#009688"), Color.parseColor("#9E9E9E")},
            {Color.CYAN, Color.BLUE},
            {Color.YELLOW, Color.GREEN},
            {Color.parseColor("#03A9F4"), Color.GREEN},
            {Color.parseColor("#FF5722"), Color.parseColor("#607D8B")},
            {Color.parseColor("#FF5722"), Color.parseColor("#9C27B0")},
            {Color.parseColor("#009688"), Color.parseColor("#E91E63")},
            {Color.parseColor("#9C27B0"), Color.parseColor("#FF9800")},
            {Color.parseColor("#009688"), Color.parseColor("#03A9F4")},
            {Color.CYAN, Color.parseColor("#8BC34A")}};

    public static List<Integer> getColors() {
        return colors;
    }

    /**
     * Gradient slot 0 to 13, as the text sticker looks it up by the index the text screen returns.
     */
    public static int[] getGradient(int index) {
        // For example, index 2 gives red to blue, which the text sticker stretches over 150 pixels
        // vertically and mirrors beyond that.
        return gradients[index];
    }

    public static int[] getGradient0() {
        return gradients[0];
    }

    public static int[] getGradient1() {
        return gradients[1];
    }

    public static int[] getGradient2() {
        return gradients[2];
    }

    public static int[] getGradient3() {
        return gradients[3];
    }

    public static int[] getGradient4() {
        return gradients[4];
    }

    public static int[] getGradient5() {
        return gradients[5];
    }

    public static int[] getGradient6() {
        return gradients[6];
    }

    public static int[] getGradient7() {
        return gradients[7];
    }

    public static int[] getGradient8() {
        return gradients[8];
    }

    public static int[] getGradient9() {
        return gradients[9];
    }

    public static int[] getGradient10() {
        return gradients[10];
    }

    public static int[] getGradient11() {
        return gradients[11];
    }

    public static int[] getGradient12() {
        return gradients[12];
    }

    public static int[] getGradient13() {
        return gradients[13];
    }
}
