// Stand-in for the product's server, which can't be had; it serves its own users on this machine.
package stubs.server;

import java.util.Properties;

/** One user's record: name, password, banned ("add credit") flag, guest flag, and any other key a part keeps. */
public final class User {
    final Properties props;

    User(Properties props) {
        this.props = props;
    }

    public String name() {
        return get("name");
    }

    public String password() {
        return get("password");
    }

    public void setPassword(String password) {
        set("password", password);
    }

    /** Banned / needs credit: login answers code 4 with mode bit 2. Off for new users. */
    public boolean banned() {
        return "true".equals(get("banned"));
    }

    public void setBanned(boolean banned) {
        set("banned", String.valueOf(banned));
    }

    /** Made by Feel It (/register5). */
    public boolean guest() {
        return "true".equals(get("guest"));
    }

    public String get(String key) {
        return props.getProperty(key);
    }

    public void set(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
    }

    public String toString() {
        return name();
    }
}
