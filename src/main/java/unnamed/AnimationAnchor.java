package unnamed;

/** Where LoadingAnimation draws its frame for a listener: the frame's top-left pixel. */
public interface AnimationAnchor {

  public abstract int getAnimationX();

  public abstract int getAnimationY();

}
