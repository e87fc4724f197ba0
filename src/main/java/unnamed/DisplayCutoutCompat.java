/*
 * Wraps a platform DisplayCutout, which may be null, with value equality, and groups static
 * helpers for API 28 that read a cutout's safe insets and bounding rects or build a new cutout.
 * Two wrappers are equal when both cutouts are equal or both are null. hashCode returns 0 for null
 * so that it matches equals.
 */
package unnamed;

import android.graphics.Rect;
import android.view.DisplayCutout;

import java.util.List;
import java.util.Objects;

public final class DisplayCutoutCompat {

    public final DisplayCutout displayCutout;

    public DisplayCutoutCompat(DisplayCutout displayCutout) {
        this.displayCutout = displayCutout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an object of any other type, null included, is never
        // equal.
        if (o == null || getClass() != o.getClass()) return false;
        DisplayCutoutCompat that = (DisplayCutoutCompat) o;
        return Objects.equals(displayCutout, that.displayCutout);
    }

    @Override
    public int hashCode() {
        return displayCutout == null ? 0 : displayCutout.hashCode();
    }

    /**
     * Each method forwards to a DisplayCutout API introduced in API level 28, so callers must only
     * use these on that level or later.
     */
    public static final class Api28Impl {

        public static List<Rect> getBoundingRects(DisplayCutout displayCutout) {
            return displayCutout.getBoundingRects();
        }

        public static DisplayCutout newDisplayCutout(Rect safeInsets, List<Rect> boundingRects) {
            return new DisplayCutout(safeInsets, boundingRects);
        }

        public static int getSafeInsetBottom(DisplayCutout displayCutout) {
            return displayCutout.getSafeInsetBottom();
        }

        public static int getSafeInsetLeft(DisplayCutout displayCutout) {
            return displayCutout.getSafeInsetLeft();
        }

        public static int getSafeInsetRight(DisplayCutout displayCutout) {
            return displayCutout.getSafeInsetRight();
        }

        public static int getSafeInsetTop(DisplayCutout displayCutout) {
            return displayCutout.getSafeInsetTop();
        }
    }

    @Override
    public String toString() {
        // A null cutout prints as DisplayCutoutCompat{null}.
        return "DisplayCutoutCompat{"
                + displayCutout
                + "}";
    }

}
