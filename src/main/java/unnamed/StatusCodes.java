package unnamed;

/**
 * Status object exposing type bytes plus reset and advance.
 */
public interface StatusCodes {

	public abstract byte getTypeA();

	public abstract byte getTypeB();

	public abstract byte getTypeD();

	public abstract byte getTypeE();

	public abstract byte getTypeF();

	public abstract void reset();

	public abstract void advance();

}
