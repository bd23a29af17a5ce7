package unnamed;

/** Handler of a prompt dialog, told which dialog it works with (null when it closes). */
public interface CommandHandler {
    void setListener(InputHandler listener);
}
