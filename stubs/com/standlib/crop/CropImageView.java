// Stand-in for the cropper library's crop view: only its guideline option is used (no view).
package com.standlib.crop;

public final class CropImageView {

    public enum Guidelines { ON }

    private CropImageView() {
    }
}
