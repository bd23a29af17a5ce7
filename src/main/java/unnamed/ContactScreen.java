package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Detail view of one contact. A single shared instance is reused by show and dropped on hide.
 */
public final class ContactScreen extends MessageListScreen {
   public ContactRecord contact;
   public MenuItem emailItem;
   public MenuItem callMobileItem;
   public MenuItem sendSmsItem;
   public MenuItem callOfficeItem;
   public MenuItem callHomeItem;
   public MenuItem editItem;
   public Command editCommand;
   public Command deleteCommand;
   public static ContactScreen instance;

   public ContactScreen() {
      super(Localizer.translate("Contact"), null, false);
      instance = this;
      this.editCommand = new Command(Localizer.translate("Edit"), 1, 1);
      this.deleteCommand = new Command(Localizer.translate("Delete"), 1, 2);
      // Built once and appended last on every populate.
      this.editItem = new MenuItem(this, Localizer.translate("Edit"), "", "", 1, ContactIcons.getImage(ContactIcons.editIcon), null);
   }

   /**
    * Reuses the open screen if there is one, otherwise builds a new one.
    */
   public static synchronized void show(ContactRecord contact) {
      ContactScreen screen;
      if((screen = instance) == null) {
         screen = new ContactScreen();
      }

      screen.populate(contact);
      screen.onShow();
   }

   /**
    * Compares by identity; the screen refreshes only when it shows that exact object.
    */
   public static void onContactChanged(Object changed) {
      ContactScreen screen;
      if((screen = instance) != null && screen.contact == changed) {
         screen.refreshContact();
      }

   }

   private void refreshContact() {
      this.populate(this.contact);
   }

   public final boolean isSelectable() {
      return true;
   }

   /**
    * A null contact leaves the screen unchanged. The item fields are cleared so handleItemAction
    * cannot match rows from the previous contact.
    */
   private void populate(ContactRecord contact) {
      if(contact == null) {
         return;
      }

      super.clearItems();
      this.emailItem = null;
      this.callMobileItem = null;
      this.sendSmsItem = null;
      this.callOfficeItem = null;
      this.callHomeItem = null;
      this.contact = contact;
      this.setTitle(contact.getDisplayName());
      super.addTextItem(contact.getStatusText(0), 0);
      String value;
      if(!StringUtil.isEmpty(value = contact.getField((byte)1))) {
         EmailInterface email;
         // The label reads "Write email" only when an EmailInterface is cached and can compose.
         // Both labels lead to sendEmail.
         if((email = (EmailInterface)ServiceRegistry.get("EmailInterface")) != null && email.isAvailable()) {
            this.emailItem = new MenuItem(this, Localizer.translate("Write email"), value, "", 2, ContactIcons.getImage(ContactIcons.emailIcon), null);
         } else {
            this.emailItem = new MenuItem(this, Localizer.translate("Email"), value, "", 2, ContactIcons.getImage(ContactIcons.emailIcon), null);
         }

         this.addItem(this.emailItem);
      }

      if(!StringUtil.isEmpty(value = contact.getField((byte)3))) {
         this.callMobileItem = new MenuItem(this, Localizer.translate("Call mobile"), value, "", 2, ContactIcons.getImage(ContactIcons.mobileIcon), null);
         // The label holds a tel: URI, which is handed to handleLink when the row is chosen.
         this.callMobileItem.setLabel("tel:" + value);
         this.addItem(this.callMobileItem);
         // The SMS row appears only when there is a mobile number and SmsSupport reports it is
         // available.
         if(SmsSupport.isAvailable()) {
            this.sendSmsItem = new MenuItem(this, Localizer.translate("Send SMS"), value, "", 2, ContactIcons.getImage(ContactIcons.mobileIcon), ContactIcons.getImage(ContactIcons.smsIcon));
            this.sendSmsItem.setLabel("sms:" + value);
            this.addItem(this.sendSmsItem);
         }
      }

      if(!StringUtil.isEmpty(value = contact.getField((byte)5))) {
         this.callOfficeItem = new MenuItem(this, Localizer.translate("Call office"), value, "", 2, ContactIcons.getImage(ContactIcons.officeIcon), null);
         this.callOfficeItem.setLabel("tel:" + value);
         this.addItem(this.callOfficeItem);
      }

      if(!StringUtil.isEmpty(value = contact.getField((byte)4))) {
         this.callHomeItem = new MenuItem(this, Localizer.translate("Call home"), value, "", 2, ContactIcons.getImage(ContactIcons.homeIcon), null);
         this.callHomeItem.setLabel("tel:" + value);
         this.addItem(this.callHomeItem);
      }

      this.addItem(this.editItem);
   }

   /**
    * Clearing the static instance makes the next show build a fresh screen and stops
    * onContactChanged from reaching this one.
    */
   public final void onHide() {
      this.contact = null;
      super.onHide();
      instance = null;
   }

   public final void populateCommands(Vector commands) {
      this.addCommandSorted(commands, this.deleteCommand);
      this.addCommandSorted(commands, this.editCommand);
   }

   private void editContact() {
      (new ContactForm()).setContact(this.contact);
   }

   public final boolean handleCommand(Command command) {
      boolean handled = false;
      if(command == this.editCommand) {
         this.editContact();
      } else if(command == this.deleteCommand) {
         // Only asks for confirmation. Deletion happens when a MenuCommand of kind 2 arrives.
         this.showMessage(Localizer.translate("Confirm to delete?"), 12);
      } else {
         if(!(command instanceof MenuCommand)) {
            return handled;
         }

         MenuCommand menuCommand;
         switch((menuCommand = (MenuCommand)command).kind) {
         case 2:
            ContactsScreen.getInstance().removeItem(this.contact, true);
            this.onHide();
            break;
         default:
            return handled;
         }
      }

      handled = true;
      return handled;
   }

   public final boolean handleItemAction(ViewItem item) {
      if(item == this.emailItem) {
         // Acts only if the contact still has an address in field 1; the row is consumed either
         // way.
         if(!StringUtil.isEmpty(this.contact.getField((byte)1))) {
            ContactsScreen.getInstance();
            ContactsScreen.sendEmail(this.contact);
         }

         return true;
      } else if(item != this.callMobileItem && item != this.callOfficeItem && item != this.callHomeItem) {
         if(item == this.sendSmsItem) {
            super.handleLink(item.label);
            return true;
         } else if(item == this.editItem) {
            this.editContact();
            return true;
         } else {
            return super.handleItemAction(item);
         }
      } else {
         super.handleLink(item.label);
         return true;
      }
   }
}
