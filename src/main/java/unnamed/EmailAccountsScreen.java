package unnamed;

import Main.MORANGE;

import java.util.Vector;

/**
 * Singleton list of email accounts fed by server messages. Type 6 carries individual updates; type
 * 8 carries the full list.
 */
public final class EmailAccountsScreen extends ItemListScreen {
   public static EmailAccountsScreen instance;
   private MORANGE app;
   /** Nothing is shown for an empty list. */
   private String emptyText;
   /** Set once the email component is released: late replies only drop accounts. */
   public boolean disposed;

   private EmailAccountsScreen() {
      super(Localizer.translate("Email Accounts"), -1);
      instance = this;
      this.app = MORANGE.instance;
      this.emptyText = null;
   }

   public static synchronized EmailAccountsScreen getInstance() {
      if(instance == null) {
         new EmailAccountsScreen();
      }

      return instance;
   }

   public final boolean supportsEdit() {
      return false;
   }

   public final boolean hasItems() {
      return !this.items.isEmpty();
   }

   /** An account was chosen: the email list opens. */
   public final void selectItem(ListItem item) {
      EmailScreens.getInstance().show();
   }

   /** New: the server's add-account page. */
   public final void openEditor() {
      EmailMenu.openAccounts();
   }

   public final String getTypeName() {
      return Localizer.translate("Email account");
   }

   public final ListItem createItem(int id) {
      return new EmailAccount(id);
   }

   public final void removeItem(ListItem item, boolean confirmed) {
      if(item == null || !(item instanceof EmailAccount)) {
         return;
      }

      EmailAccount account;
      addContactItem(account = (EmailAccount)item);
      this.refreshItem(account);
   }

   /**
    * A non-null pending is a waiting account. It receives a copy of the result, and threads
    * blocked on its monitor are woken. After that, an account whose int field 1 is nonzero is
    * removed instead of stored. On a disposed screen the account is only removed.
    */
   private void processAccount(EmailAccount account, Object pending) {
      if(pending != null) {
         EmailAccount waiting = (EmailAccount)pending;
         if(this.disposed) {
            this.removeItem(account, true);
            return;
         }

         if(waiting == null) {
            return;
         }

         waiting.copyFrom(account);
         synchronized(waiting) {
            waiting.notifyAll();
         }

         if(account.getInt((byte)1) != 0) {
            this.removeItem(account, true);
            return;
         }
      }

      EmailAccount existing;
      // Matching an existing item updates it in place; otherwise the account is appended.
      if((existing = (EmailAccount)this.findItem(account)) != null) {
         existing.copyFrom(account);
         this.updateItem(existing, false);
      } else {
         this.addContact(account);
      }
   }

   /**
    * Full sync. First, local items with no match in the received list are removed. Then every
    * received account is updated or added.
    */
   private void processResponse(EmailMessage message) {
      if(this.disposed) {
         return;
      }

      this.resetMenu();

      try {
         this.setBusy(false);
         Vector received = message.items;
         navigator.beginUpdate();

         int index = -1;
         int next;
         // drop accounts that are no longer in the server's list
         while(true) {
            EmailAccount current;
            boolean found;
            int position;
            // The lock covers reading one element only; matching and removal run outside it.
            synchronized(this.items) {
               ++index;
               if(index >= this.items.size()) {
                  next = 0;
                  break;
               }

               current = (EmailAccount)this.items.elementAt(index);
               found = false;
               position = 0;
            }

            for(; position < received.size(); ++position) {
               EmailAccount candidate;
               if((candidate = (EmailAccount)received.elementAt(position)).matches(current)) {
                  found = true;
                  break;
               }
            }

            if(!found) {
               this.removeItem(current, false);
               // Removal shifts the later items down one place, so the same index is checked
               // again. Example: removing index 2 of 5 makes the old index 3 the new index 2.
               --index;
            }
         }

         for(; next < received.size(); ++next) {
            this.processAccount((EmailAccount)received.elementAt(next), null);
         }

         navigator.endUpdate();
         this.setBusy(true);
      } catch (Exception e) {
         this.app.logger.log("EmailAccounts.processResponse: " + e);
      }
   }

   public final void loadAccounts() {
      this.showProgress(Localizer.translate("Loading email accounts"), null, null);
      EmailScreens.getInstance().requestAccounts();
   }

   public final void reconnectAll() {
      this.loadAccounts();
   }

   /**
    * Type 6 items are processed with the waiting account. Type 8 triggers a full sync. Other types
    * are ignored.
    */
   public final void handleMessage(EmailMessage message, Object pending) {
      try {
         switch(message.type) {
         case EmailMessage.ACCOUNTS:
            this.setBusy(false);
            navigator.beginUpdate();
            Vector received = message.items;

            for(int i = 0; i < received.size(); ++i) {
               this.processAccount((EmailAccount)received.elementAt(i), pending);
            }

            navigator.endUpdate();
            this.setBusy(true);
            break;
         case EmailMessage.ACCOUNT_LIST:
            this.processResponse(message);
         }
      } catch (Exception e) {
         MORANGE.instance.logger.log("processEmailAccount: " + e);
      }

   }
}
