package unnamed;

/**
 * The six icons of a contact's rows (edit, email, mobile, SMS, office, home), registered as images
 * under these keys.
 */
public final class ContactIcons extends Resources {
    public static Object editIcon = new Object();
    public static Object emailIcon = new Object();
    public static Object mobileIcon = new Object();
    public static Object smsIcon = new Object();
    public static Object officeIcon = new Object();
    public static Object homeIcon = new Object();

    static {
        registerImage(editIcon, "/contact/edit.png");
        registerImage(emailIcon, "/contact/email.png");
        registerImage(mobileIcon, "/contact/mobile.png");
        registerImage(smsIcon, "/contact/sms.png");
        registerImage(officeIcon, "/contact/office.png");
        registerImage(homeIcon, "/contact/home.png");
    }
}
