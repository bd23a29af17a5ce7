package unnamed;

/**
 * The Object fields are identity keys for Resources.registerImage, not images. Protocols without
 * their own picture share defaultIconPath.
 */
public final class ChatIcons extends Resources {
   public static Object msnIcon;
   public static Object googleIcon;
   public static Object yahooIcon;
   public static Object icqIcon;
   public static Object aimIcon;
   public static Object skypeIcon;
   public static Object jabberIcon;
   public static Object gaduIcon;
   public static Object defaultIcon;
   public static Object offlineIcon;
   public static Object chatIcon;
   public static Object smileysIcon;

   static {
      msnIcon = new Object();
      googleIcon = new Object();
      yahooIcon = new Object();
      icqIcon = new Object();
      aimIcon = new Object();
      skypeIcon = new Object();
      jabberIcon = new Object();
      gaduIcon = new Object();
      // These three reuse handles that already exist in Resources instead of creating new keys.
      defaultIcon = defaultStatusIcon;
      offlineIcon = offlineStatusIcon;
      chatIcon = new Object();
      smileysIcon = smileyIcon;
      Resources.registerImage(msnIcon, "/chat/msn.png");
      Resources.registerImage(googleIcon, "/chat/google.png");
      Resources.registerImage(yahooIcon, "/chat/yahoo.png");
      Resources.registerImage(jabberIcon, defaultIconPath);
      Resources.registerImage(gaduIcon, defaultIconPath);
      Resources.registerImage(icqIcon, "/chat/icq.png");
      Resources.registerImage(aimIcon, "/chat/aim.png");
      Resources.registerImage(skypeIcon, defaultIconPath);
      Resources.registerImage(chatIcon, "/chat/_icon.png");
      Resources.registerImage(smileySheet, "/chat/smileys.png");
   }

   /** The image key of an account type's icon (1 MSN, 2 Yahoo, 3 ICQ, 4 AIM, 5 Google, 6 Skype, 7 Jabber, 8 Gadu-Gadu). */
   public static Object getTypeKey(byte type) {
      switch (type) {
         case 1: return msnIcon;
         case 2: return yahooIcon;
         case 3: return icqIcon;
         case 4: return aimIcon;
         case 5: return googleIcon;
         case 6: return skypeIcon;
         case 7: return jabberIcon;
         case 8: return gaduIcon;
         default: return defaultIcon;
      }
   }
}
