package unnamed;

public interface Keyed {
   String getLabel();
}
