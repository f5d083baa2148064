/*
 * Keeps zero-based colour and shape codes and maps them through four parallel arrays to drawable,
 * colour and string resources; date is kept as given. The codes are used directly as indexes, so a
 * shape code must be 0 to 3 and a colour code 0 to 5, otherwise the resource getters throw
 * ArrayIndexOutOfBoundsException.
 */
package modules.flashPassManagerModule.FlashPassAnimData;

import android.content.Context;

import java.io.Serializable;

import mticketing.vixtechnology.com.vixmticketingsdk.R;

/**
 * One day's FlashPass: a shape tinted with a colour, both stored zero-based by
 * FlashPassAnimationParser.
 */
public class FlashPassAnimation implements Serializable {

    /**
     * shapes and shapeNames must stay in the same order; shape code 2, for example, gives both the
     * triangle drawable and the triangle name.
     */
    private static final int[] shapes = {R.drawable.flashpass_circle, R.drawable.flashpass_rectangle,
            R.drawable.flashpass_triangle, R.drawable.flashpass_zigzag};
    private static final int[] shapeNames = {R.string.flashpass_shape_circle, R.string.flashpass_shape_rectangle,
            R.string.flashpass_shape_triangle, R.string.flashpass_shape_zigzag};
    /**
     * colors and colorNames are aligned the same way; colour code 0 gives red in both.
     */
    private static final int[] colors = {R.color.flashpass_red, R.color.flashpass_green, R.color.flashpass_blue,
            R.color.flashpass_yellow, R.color.flashpass_orange, R.color.flashpass_purple};
    private static final int[] colorNames = {R.string.flashpass_color_red, R.string.flashpass_color_green,
            R.string.flashpass_color_blue, R.string.flashpass_color_yellow, R.string.flashpass_color_orange,
            R.string.flashpass_color_purple};

    private int colorCode;
    private int shapeCode;
    /**
     * Milliseconds, as FlashPassProvider reads them from FPAnimations_Date.
     */
    private long date;

    public FlashPassAnimation(int colorCode, int shapeCode, long date) {
        this.colorCode = colorCode;
        this.shapeCode = shapeCode;
        this.date = date;
    }

    public int getColorCode() {
        return colorCode;
    }

    public int getShapeCode() {
        return shapeCode;
    }

    public long getDate() {
        return date;
    }

    public int getShapeRes() {
        return shapes[shapeCode];
    }

    public int getColorRes() {
        return colors[colorCode];
    }

    /**
     * The name is resolved with the caller's context, so it follows that context's language
     * resources.
     */
    public String getShapeName(Context context) {
        return context.getString(shapeNames[shapeCode]);
    }

    public String getColorName(Context context) {
        return context.getString(colorNames[colorCode]);
    }
}
