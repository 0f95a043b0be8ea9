package bma.apps.studio.plane.utils;

import bma.apps.studio.plane.R;

/**
 * Folder and text constants and the drawable ids of frames, shapes and stickers. Each thumbnail
 * array lines up with its full-size array, index for index.
 */
public class ResourceIds {

    /**
     * Folder under external storage that FinalActivity saves into and the creations screens list.
     */
    public static final String ALBUM_FOLDER = "PhotoFrame";
    public static final String SHARE_TEXT = "Made with Photo Frame";

    public static final Integer[] frames = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4};
    public static final Integer[] frameThumbs = {R.drawable.frame_thumb1, R.drawable.frame_thumb2, R.drawable.frame_thumb3, R.drawable.frame_thumb4};

    /**
     * Alpha masks: a photo keeps its pixels where the mask is opaque.
     */
    public static final Integer[] shapeMasks = {R.drawable.mask1, R.drawable.mask2, R.drawable.mask3, R.drawable.mask4};
    public static final Integer[] shapeThumbs = {R.drawable.mask_thumb1, R.drawable.mask_thumb2, R.drawable.mask_thumb3, R.drawable.mask_thumb4};

    // Sticker categories "1" to "8" of SmileyActivity
    public static final Integer[] smileyCategory1 = {R.drawable.sticker1_1, R.drawable.sticker1_2};
    public static final Integer[] smileyCategory2 = {R.drawable.sticker2_1, R.drawable.sticker2_2};
    public static final Integer[] smileyCategory3 = {R.drawable.sticker3_1, R.drawable.sticker3_2};
    public static final Integer[] smileyCategory4 = {R.drawable.sticker4_1, R.drawable.sticker4_2};
    public static final Integer[] smileyCategory5 = {R.drawable.sticker5_1, R.drawable.sticker5_2};
    public static final Integer[] smileyCategory6 = {R.drawable.sticker6_1, R.drawable.sticker6_2};
    public static final Integer[] smileyCategory7 = {R.drawable.sticker7_1, R.drawable.sticker7_2};
    public static final Integer[] smileyCategory8 = {R.drawable.sticker8_1, R.drawable.sticker8_2};
}
