package unnamed;

/** Colours of a viewer screen: background and text. */
public final class Theme {
    public static final Theme defaultTheme = new Theme(0xffffff, 0x000000);
    public final int background;
    public final int foreground;

    public Theme(int background, int foreground) {
        this.background = background;
        this.foreground = foreground;
    }
}
