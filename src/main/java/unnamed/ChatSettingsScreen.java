package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Edits the chat options kept as static fields on ChatAccountsScreen; nothing changes in memory or
 * storage until the save command runs.
 */
public final class ChatSettingsScreen extends MessageListScreen {
   private CheckBoxItem autoLoginItem;
   private CheckBoxItem saveHistoryItem;
   private CheckBoxItem showBannerItem;
   private CheckBoxItem bringToForegroundItem;
   private CheckBoxItem enableVibrationItem;
   private CheckBoxItem enableBacklightItem;
   private CheckBoxItem enableAudioAlertItem;

   public ChatSettingsScreen() {
      super(Localizer.translate("Chat Settings"), null, false);
      this.autoLoginItem = new CheckBoxItem(this, Localizer.translate("Auto login for me"), ChatAccountsScreen.autoLogin);
      this.saveHistoryItem = new CheckBoxItem(this, Localizer.translate("Save chat history"), ChatAccountsScreen.saveHistory);
      this.showBannerItem = new CheckBoxItem(this, Localizer.translate("Show alert banner"), ChatAccountsScreen.showInBanner);
      this.bringToForegroundItem = new CheckBoxItem(this, Localizer.translate("Show up app. if hidden"), ChatAccountsScreen.bringToForeground);
      this.enableVibrationItem = new CheckBoxItem(this, Localizer.translate("Enable vibration"), ChatAccountsScreen.enableVibration);
      this.enableBacklightItem = new CheckBoxItem(this, Localizer.translate("Enable backlight flashing"), ChatAccountsScreen.enableBacklight);
      this.enableAudioAlertItem = new CheckBoxItem(this, Localizer.translate("Enable audio alert"), ChatAccountsScreen.enableAudioAlert);
      // When MORANGE.instance.isReady() is false the audio box is shown but disabled. saveSettings
      // tests the same condition, so the stored audio setting is left as it was.
      this.enableAudioAlertItem.setVisible(MORANGE.instance.isReady());
      this.addItem(this.autoLoginItem);
      this.addItem(this.saveHistoryItem);
      this.addTextItem(Localizer.translate("Alerts"), 19);
      this.addItem(new SeparatorItem(this, 1));
      this.addItem(this.showBannerItem);
      this.addItem(this.bringToForegroundItem);
      this.addItem(this.enableVibrationItem);
      this.addItem(this.enableBacklightItem);
      this.addItem(this.enableAudioAlertItem);
      this.buildDefaultItems();
   }

   /**
    * Each box is copied into its static field, then persisted as "1" or "0" under its own key. The
    * static field is updated first, so the running app sees the change even before storage is read
    * again.
    */
   private void saveSettings() {
      ChatAccountsScreen.showInBanner = this.showBannerItem.checked;
      ConfigStore.save(ChatAccountsScreen.showInBannerKey, ChatAccountsScreen.showInBanner ? "1" : "0");
      ChatAccountsScreen.bringToForeground = this.bringToForegroundItem.checked;
      ConfigStore.save(ChatAccountsScreen.bringToForegroundKey, ChatAccountsScreen.bringToForeground ? "1" : "0");
      ChatAccountsScreen.enableVibration = this.enableVibrationItem.checked;
      ConfigStore.save(ChatAccountsScreen.enableVibrationKey, ChatAccountsScreen.enableVibration ? "1" : "0");
      ChatAccountsScreen.enableBacklight = this.enableBacklightItem.checked;
      ConfigStore.save(ChatAccountsScreen.enableBacklightKey, ChatAccountsScreen.enableBacklight ? "1" : "0");
      if(MORANGE.instance.isReady()) {
         ChatAccountsScreen.enableAudioAlert = this.enableAudioAlertItem.checked;
         ConfigStore.save(ChatAccountsScreen.enableAudioAlertKey, ChatAccountsScreen.enableAudioAlert ? "1" : "0");
      }

      ChatAccountsScreen.autoLogin = this.autoLoginItem.checked;
      ConfigStore.save(ChatAccountsScreen.autoLoginKey, ChatAccountsScreen.autoLogin ? "1" : "0");
      ChatAccountsScreen.saveHistory = this.saveHistoryItem.checked;
      ConfigStore.save(ChatAccountsScreen.saveHistoryKey, ChatAccountsScreen.saveHistory ? "1" : "0");
   }

   public final void populateCommands(Vector commands) {
      this.addCommandSorted(commands, saveCommand);
   }

   public final boolean handleCommand(Command command) {
      // Saves, then closes the screen. Any other command returns false so the caller can handle
      // it.
      if(command == saveCommand) {
         this.saveSettings();
         this.onHide();
         return true;
      } else {
         return false;
      }
   }
}
