package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/** An email address with an optional display name; on the wire a byte-prefixed address, then a byte-prefixed name. */
public final class Address {
    private String address;
    private String name;

    public Address(String address, String name) {
        this.address = StringUtil.nullToEmpty(address).trim();
        this.name = StringUtil.nullToEmpty(name).trim();
    }

    public Address(InputStream in) throws IOException {
        this.address = StringUtil.nullToEmpty(StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in)));
        this.name = StringUtil.nullToEmpty(StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in)));
    }

    /** "Name <a@b>" or a bare "a@b". */
    public static Address parse(String text) {
        text = StringUtil.nullToEmpty(text).trim();
        int open = text.indexOf('<');
        int close = text.indexOf('>', open + 1);
        if (open >= 0 && close > open) {
            String name = text.substring(0, open).trim();
            if (name.length() > 1 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"') {
                name = name.substring(1, name.length() - 1);
            }
            return new Address(text.substring(open + 1, close), name);
        }
        return new Address(text, null);
    }

    /** The addresses of a comma- or semicolon-separated list; null when it holds none. */
    public static Vector parseList(String text) {
        Vector list = new Vector();
        Tokenizer tokens = new Tokenizer(text, ",;");
        while (tokens.hasMoreElements()) {
            Address address = parse(tokens.nextToken());
            if (!address.isEmpty()) {
                list.addElement(address);
            }
        }
        return list.isEmpty() ? null : list;
    }

    public static void writeEmpty(OutputStream out) throws IOException {
        out.write(0);
        out.write(0);
    }

    public final void writeTo(OutputStream out) throws IOException {
        CommonUtils.writeBytePrefixedBytes(out, StringUtil.toBytes(address));
        CommonUtils.writeBytePrefixedBytes(out, StringUtil.toBytes(name));
    }

    public final boolean isEmpty() {
        return address.length() == 0;
    }

    public final String getAddress() {
        return address;
    }

    /** 0: the name, or the address when there is no name; 1: "name <address>", or the address alone. */
    public final String getText(byte kind) {
        if (name.length() == 0) {
            return address;
        }
        return kind == 0 ? name : name + " <" + address + ">";
    }
}
