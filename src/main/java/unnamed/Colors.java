package unnamed;

/** Colours of the UI; the arrays are gradients drawn one line per entry. */
public final class Colors {
    /** Fill of the selected row, button or field. */
    public static final int selectionColor = 0xFDD58A;
    /** Text of the user's own chat lines. */
    public static final int OUTGOING_COLOR = 0x666666;
    /** Ring drawn around a focused item. */
    public static final int focusBorder = 0xDD8264;
    /** Border colours a dialog's selected button steps through, dark to light and back. */
    public static final int[] borderCycle = {
            0xDD8264, 0xE28F72, 0xE79C81, 0xECA990, 0xF1B69F, 0xF6C3AE, 0xFBD0BD, 0xFFDDCC,
            0xFBD0BD, 0xF6C3AE, 0xF1B69F, 0xECA990, 0xE79C81, 0xE28F72};
    /** Drop shadow along the right and bottom edges of boxes, darkest next to the box. */
    public static final int[] shadow = {0x999999, 0xBBBBBB, 0xDDDDDD};
    /** Scroll bar track and thumb, one vertical line per entry. */
    public static final int[] trackColors = {0xD0D0D0, 0xE8E8E8, 0xF0F0F0, 0xE8E8E8, 0xD0D0D0};
    public static final int[] thumbColors = {0x5A7FBF, 0x86A8E0, 0xA8C4F0, 0x86A8E0, 0x5A7FBF};
    /** Backgrounds of alternate list rows. */
    public static final int[] stripes = {0xFFFFFF, 0xF2F2F2};
}
