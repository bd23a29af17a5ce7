package unnamed;

/**
 * Takes each step of a ScrollAnimator: the pixels moved (signed) and the animator that moved them.
 */
public interface ScrollListener {
    void onScrolled(int delta, Object animator);
}
