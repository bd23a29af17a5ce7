/*
 * Builds a login form prefilled with a username stripped of domains and a password. submitLogin
 * validates the input, saves LAST_USER, DEFAULT_USER and an IS_VIP_ flag for the account, then
 * starts a thread on this form. run logs out, logs in with the pending credentials and then hides
 * the form. The pending fields are written before the thread starts and read only in run.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class LoginForm extends MessageListScreen implements Runnable {
	private MORANGE midlet = MORANGE.instance;
	private Command loginCommand = new Command(Localizer.translate("Login"), Command.SCREEN, okCommand.getPriority());
	private CheckBoxItem autoLoginBox;
	private TextItem usernameField;
	private TextItem passwordField;
	private CheckBoxItem vipBox;
	private String pendingUser;
	private String pendingPassword;

	public LoginForm(String username, String password) {
		super(Localizer.translate("Login"), null, false);
		// Both fields get the wider label width so their values line up.
		int labelWidth = Math.max(titleFont.stringWidth(Localizer.translate("Username")), titleFont.stringWidth(Localizer.translate("Password")));
		// Stripped twice of the default domain; an empty argument falls back to the last saved
		// user.
		username = StringUtil.stripDomain(StringUtil.stripDomain(!StringUtil.isEmpty(username) ? username : ConfigStore.load("LAST_USER"), Localizer.defaultDomain), Localizer.defaultDomain);
		if (!StringUtil.isEmpty(midlet.domain)) {
			username = StringUtil.stripDomain(username, midlet.domain);
		}
		usernameField = new TextItem(this, Localizer.translate("Username"), null, username, 64, 524289, true, labelWidth);
		passwordField = new TextItem(this, Localizer.translate("Password"), null, password, 16, 589824, true, labelWidth);
		vipBox = new CheckBoxItem(this, Localizer.translate("VIP account"), false);
		autoLoginBox = new CheckBoxItem(this, Localizer.translate("Auto login for me"), true);
		addItem(usernameField);
		if (!StringUtil.isEmpty(midlet.domain) && midlet.showPtr) {
			// Pads with 2 + labelWidth / space width spaces so the domain sits under the field
			// value; a label width of 60 with 4-pixel spaces gives 17 spaces.
			addLinkItem(new StringBuffer().append(StringUtil.repeat(' ', 2 + (labelWidth / titleFont.charWidth(' ')))).append(midlet.domain).toString());
		}
		addItem(passwordField);
		addSeparator();
		addItem(vipBox);
		// When SERVER_VIP equals SERVER, the VIP box starts unchecked.
		if (StringUtil.isEqual(midlet.getAppProperty("SERVER_VIP"), midlet.getAppProperty("SERVER"))) {
			vipBox.checked = false;
		}
		addItem(autoLoginBox);
		buildDefaultItems();
		// Selecting the username field at the end presets the VIP box from that user's saved flag.
		onItemSelected(usernameField);
	}

	private boolean submitLogin() {
		// The username is lowercased before validation and saving, and the digits-only rule
		// applies only when numericUsername is set.
		String user = usernameField.getValue().toLowerCase();
		String pass = passwordField.getValue();
		if (StringUtil.isEmpty(user) || StringUtil.isEmpty(pass)) {
			showMessage(Localizer.translate("Please input username and password."), 1);
			return false;
		}
		if (midlet.numericUsername && !StringUtil.isEmpty(user) && !StringUtil.isAllDigits(user)) {
			showMessage(Localizer.translate("Illegal username."), 1);
			return false;
		}
		String account = MORANGE.appendDomain(user);
		ConfigStore.save("LAST_USER", account);
		// DEFAULT_USER is saved empty when auto login is unchecked.
		ConfigStore.save("DEFAULT_USER", autoLoginBox.checked ? account : "");
		ConfigStore.save(new StringBuffer().append("IS_VIP_").append(account).toString(), vipBox.checked ? "1" : "0");
		// Both values are set before the thread starts so run sees them.
		pendingUser = account;
		pendingPassword = pass;
		new Thread(this).start();
		return true;
	}

	@Override
	public final void onHide() {
		super.onHide();
	}

	private void returnToParent() {
		super.onHide();
	}

	@Override
	public final void populateCommands(Vector commands) {
		addCommandSorted(commands, loginCommand);
	}

	@Override
	public final boolean handleCommand(Command command) {
		if (command == loginCommand) {
			submitLogin();
			return true;
		}
		return false;
	}

	public final void run() {
		midlet.logout();
		midlet.login(pendingUser, pendingPassword);
		// The form hides only after login returns.
		returnToParent();
	}

	public final void onItemSelected(ViewItem item) {
		if (item == usernameField) {
			String user;
			// Only a non-empty username reads its IS_VIP_ flag; any stored value other than "1"
			// unchecks the box.
			if (!StringUtil.isEmpty((user = usernameField.getValue()))) {
				vipBox.checked = ConfigStore.load(new StringBuffer().append("IS_VIP_").append(user).toString()).equals("1");
			}
		}
	}

}
