// Stand-in for the effects library's list of effect names: one name per filter of EffectFragment,
// index = filter index.
package com.lyrebirdstudio.lyrebirdlibrary;

public final class EffectData {

    public static final String[] effectItems = {
            "Gray", "Sepia", "Invert", "Muted", "Vivid", "Pop", "Hue 30", "Hue 60", "Hue 90",
            "Hue 120", "Hue 180", "Hue 240", "Hue 300", "Bright", "Dark", "Contrast", "Soft",
            "Swap", "Shift", "Cycle", "Warm", "Cool", "Rose", "Leaf", "Ocean", "Polaroid",
            "Vintage", "Noir", "Night", "Faded", "Cyan", "Magenta", "Yellow", "Lomo"
    };

    private EffectData() {
    }
}
