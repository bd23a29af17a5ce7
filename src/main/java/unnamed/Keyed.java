package unnamed;

public interface Keyed {
   String getName();
}
