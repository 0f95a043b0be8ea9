package bma.apps.studio.plane.ShapeUtils;

/**
 * A text pattern: the drawable tiled over the glyphs.
 */
public class ShapePattern {

    private final int resourceId;

    public ShapePattern(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
