package unnamed;

public interface Dimensions {

  public abstract int getRows();

  public abstract int getColumns();

}
