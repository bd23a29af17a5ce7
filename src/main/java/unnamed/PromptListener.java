/*
 * Receives a prompt's entered result and decides whether confirmation goes ahead.
 */
package unnamed;

public interface PromptListener {
    void onResult(String s, String buttonId, int length, boolean isEditing);

    boolean onConfirm(boolean isEditing);
}
