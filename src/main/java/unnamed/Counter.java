package unnamed;

public interface Counter {

  public abstract int getCount();

}
