package unnamed;

/** Takes the key and pointer input of the screen it sits on; true when the input was used. */
public interface InputHandler {
    boolean onPointerPressed(int x, int y);

    boolean onPointerReleased(int x, int y);

    boolean onKeyPressed(int keyCode);
}
