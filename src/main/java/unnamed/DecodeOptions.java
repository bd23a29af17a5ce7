package unnamed;

/**
 * Options handed to an image decoder. No caller sets any today; decoders take null as defaults.
 */
public final class DecodeOptions {
}
