/*
 * Returns the platform's light and regular sans-serif typefaces, looked up by family name with
 * normal style.
 */
package kk.securenote.utility;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceHelper {
    public static Typeface getRobotoLight(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getRobotoRegular(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
