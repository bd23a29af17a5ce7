package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/** Web settings: images on/off, image quality, always open links in a tab; Save stores and applies them. */
public final class WebSettingsScreen extends MessageListScreen {
    private final CheckBoxItem imagesOption;
    private final ChoiceItem qualityOption;
    private final CheckBoxItem openInTabOption;

    public WebSettingsScreen() {
        super(Localizer.translate("Web Settings"), null, false);
        imagesOption = new CheckBoxItem(this, Localizer.translate("Show images"), WebPage.showImages);
        String[] qualities = { Localizer.translate("Low"), Localizer.translate("Medium"), Localizer.translate("High") };
        qualityOption = new ChoiceItem(this, "", Localizer.translate("Image quality"), qualities, null, WebPage.imageQualityIdx);
        openInTabOption = new CheckBoxItem(this, Localizer.translate("Always open in tab"), WebPage.openInTab);
        addItem(imagesOption);
        addItem(qualityOption);
        addItem(openInTabOption);
        buildDefaultItems();
    }

    private void saveSettings() {
        if (imagesOption.checked != WebPage.showImages) {
            BrowserPage.toggleImages();
            BrowserPage.updateImagesLabel();
        }
        if (qualityOption.selectedIndex >= 0) {
            WebPage.imageQualityIdx = qualityOption.selectedIndex;
            ConfigStore.save("WEB_IMAGE_QUALITY_IDX", String.valueOf(WebPage.imageQualityIdx));
        }
        if (openInTabOption.checked != WebPage.openInTab) {
            BrowserPage.toggleOpenInTab();
            BrowserPage.updateOpenInTabLabel();
        }
    }

    public final void populateCommands(Vector vector) {
        addCommandSorted(vector, saveCommand);
    }

    public final boolean handleCommand(Command command) {
        if (command == saveCommand) {
            saveSettings();
            onHide();
            return true;
        }
        return false;
    }
}
