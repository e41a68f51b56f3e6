/*
 * Fixed sizes, shape and text settings for the context menu. The float fields are plain numbers,
 * such as width 112 and max height 280. The long text fields are results of i0.c_2 calls.
 */
package ui.contextmenu;

public abstract class ContextMenuDefaults {
    public static final float menuWidth = (float) 112;
    public static final float menuMaxHeight = (float) 280;
    public static final float itemHeight = (float) 48;
    public static final float menuElevation = (float) 3;
    public static final float cornerRadius = (float) 4;
    public static final S.g_2 menuShape = S.b_2.p;
    public static final int labelAlignment = 5;
    public static final float horizontalPadding = (float) 12;
    public static final float verticalPadding = (float) 8;
    public static final long fontSize = i0.c_2.D(14);
    public static final E0.k_2 fontWeight = E0.k_2.i;
    public static final long lineHeight = i0.c_2.D(20);
    public static final long letterSpacing = i0.c_2.L(4294967296L, 0.1F);
}
