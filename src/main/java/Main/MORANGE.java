package Main;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.StartScreen;
import unnamed.ScreenPair;
import unnamed.CommonUtils;
import unnamed.PhoneMediaPlayer;
import unnamed.ConfigStore;
import unnamed.MediaPlayer;
import unnamed.WebInterface;
import unnamed.DebugScreen;
import unnamed.AppComponent;
import unnamed.HomeInterface;
import unnamed.HttpClient;
import unnamed.Closeable;
import unnamed.LoginForm;
import unnamed.RecordStoreLogger;
import unnamed.Localizer;
import unnamed.ClockTask;
import unnamed.NetworkCommunicator;
import unnamed.NullAdapter;
import unnamed.ServiceRegistry;
import unnamed.RegistrationForm;
import unnamed.ResourceLoader;
import unnamed.Screen;
import unnamed.StringUtil;
import unnamed.TimeFormat;
import unnamed.Tokenizer;

/**
 * MIDlet entry point and process-wide state holder, reached from other classes through the static
 * instance. Runs its own initialisation as a Runnable so startApp returns quickly.
 */
public class MORANGE
		extends MIDlet
		implements Runnable{

	/**
	 * Set in the constructor. appendDomain reads it without a null check, so it must only be
	 * called after construction.
	 */
	public static MORANGE instance;
	public DebugScreen	logger;
	public NetworkCommunicator session;
	public String	username,	password;
	public int loginState;
	public int mode;
	public Display display;
	private boolean	started,	syncPending;
	public MediaPlayer alerter;
	public Timer timer;
	private Vector components;
	private long lastAlertTime=0L;
	public boolean passwordSet=true;
	public boolean showPtr=true;
	public String domain=null;
	public boolean	keepEmail=false;
	public boolean	supportCamera=true;
	public String subVersion=null;
	public String versionTag=null;
	public boolean numericUsername=false;
	public long keepAliveInterval;
	public String	bsuCode;
	public boolean wapOnly=false;
	public boolean noReg=false,noAutoReg=false;
	public int bufferSize=400;

	public final static int[]	volumeLevels={20,40,60,80,100};
	public final static String[]	volumeNames={"Quietest","Quieter","Normal","Louder","Loudest"};
	public int volumeIndex=4;

	public String clockText;

	private ClockTask clockTask;

	private Vector shownComponents=new Vector();
	private String lastUsername=null;

	private Vector closeables=new Vector();

	public MORANGE(){
		instance=this;
		syncPending=false;
		username="";
		password="";
		started=false;
		passwordSet=!StringUtil.isEqual(instance.getAppProperty("HashedPassword"),"0");

		domain=getAppProperty("Domain");
		// The domain is kept with a leading '@' so it can be appended as is. For example,
		// "example.org" becomes "@example.org".
		if(!StringUtil.isEmpty(domain)) domain="@"+domain;

		keepEmail="1".equals(getAppProperty("PtrKeepEmail"));
		showPtr=getPropertyOrDefault("ShowPtr","1").equals("1");
		// Base 10, falling back to 840000 when the property gives no number.
		keepAliveInterval=StringUtil.parseInt(
			super.getAppProperty("KeepAlive"),10,840000);
		getAppProperty("WAPPortalUrl");
		getAppProperty("WAPPortalText");
		getPropertyOrDefault("AddCredit","0")
			.equals("1");
		getPropertyOrDefault("ShowExp","0")
			.equals("1");
		getPropertyOrDefault("ShowStartHelp","0")
			.equals("1");
		getPropertyOrDefault("ShowStartRegLater","1")
			.equals("1");
		supportCamera=getPropertyOrDefault("SupportCamera","1").equals("1");
		versionTag=getAppProperty("VerTag");
		subVersion=getPropertyOrDefault("SubV","");
		getPropertyOrDefault("UpgradeAccount","1").equals("1");
		numericUsername=getPropertyOrDefault("NumericU","0").equals("1");
		getPropertyOrDefault("Recommend","1").equals("1");
		bsuCode=getAppProperty("BSU");
		wapOnly=getPropertyOrDefault("WapOnly","0").equals("1");
		noReg=StringUtil.isEqual(getAppProperty("NoReg"),"1");
		noAutoReg=StringUtil.isEqual(getAppProperty("NoAutoReg"),"1");
		Localizer.loadStrings();
		new NullAdapter();
		display=Display.getDisplay(this);
		session=new NetworkCommunicator(this);
		components=new Vector();
		alerter=PhoneMediaPlayer.createAlerter();
		clockTask=new ClockTask();
		// Stays null until run() creates the DebugScreen. Until then, logMessage drops messages.
		logger=null;
		timer=new Timer();
	}
	/**
	 * Logs message into debug screen if available.
	 * @param message message to be logged
	 */
	public static void logMessage(String message){
		if((instance!=null)&&(instance.logger!=null)){
			instance.logger.log(message);
		}
	}
	/**
	 * Obtains application property value. If not found, return default value.
	 * @param key application property key
	 * @param defaultValue default value
	 * @return resulting value
	 */
	public final String getPropertyOrDefault(String key,String defaultValue){
		String value=getAppProperty(key);
		if(StringUtil.isEmpty(value)){
			return defaultValue;
		}else{
			return value;
		}
	}
	public void startApp(){
		// startApp is called again after every resume. The flag makes later calls only re-show the
		// current screen instead of starting a second init thread.
		if(started){
			refreshDisplay();
		}else{
			started=true;
			startWork();
		}
	}
	/**
	 * Is an alert player available?
	 * @return <code>true</code> if usable
	 */
	public final boolean isReady(){
		return (alerter!=null);
	}
	/**
	 * Plays alert sound at current volume level.
	 * @param sound sound to be played
	 */
	private void showAlert(String sound){
		if(alerter!=null){
			// volumeIndex picks from volumeLevels. The default index 4 plays at 100.
			alerter.alert(sound,volumeLevels[volumeIndex]);
		}
	}
	/**
	 * Obtains current volume level.
	 * @return volume level
	 */
	public final int getVolume(){
		return volumeLevels[volumeIndex];
	}
	/**
	 * Is user authenticated with server?
	 * @return <code>true</code> if authenticated
	 */
	public final boolean isLoggedIn(){
		// loginState 1 is the only value treated as authenticated.
		return (loginState==1);
	}

	public static boolean isMobileHost(String host) {
		// m. prefix marks mobile hosts
		return (!StringUtil.isEmpty(host)&&
			host.startsWith("m."));
	}

	/**
	 * Shows notification alert, if last alert was shown more than given amount
	 * of milliseconds ago.
	 * @param exemptTime time after which a new alert can be shown
	 * @param vibrateTime time of vibration
	 * @param recheck if screen should be rechecked before notification
	 * @param vibrate if vibration should be enabled
	 * @param backlight if backlight flash should be enabled
	 * @param sound sound to be played
	 */
	public final void alertIfDue(int exemptTime,int vibrateTime,boolean recheck,
			boolean vibrate,boolean backlight,String sound){
		// alertNow adds its own 10000 ms floor, so the effective gap is the larger of the two.
		// With exemptTime 3000 and the last alert 5 s ago, this check passes but nothing fires.
		if((System.currentTimeMillis()-lastAlertTime)<exemptTime){
			return;
		}
		alertNow(vibrateTime,recheck,vibrate,backlight,sound);
	}
	/**
	 * Shows notification alert now.
	 * @param vibrateTime time of vibration
	 * @param recheck if screen should be rechecked before notification
	 * @param vibrate if vibration should be enabled
	 * @param backlight if backlight flash should be enabled
	 * @param sound sound to be played
	 */
	public final void alertNow(int vibrateTime,boolean recheck,
			boolean vibrate,boolean backlight,String sound){
		// Returns before the recheck when there is nothing to signal, so no display refresh
		// happens either.
		if((!vibrate)&&(StringUtil.isEmpty(sound))&&(!backlight)){
			return;
		}
		if(recheck){
			Displayable d=display.getCurrent();
			// Re-sets a current screen that is not shown, so the alert comes with a visible
			// display.
			if((d!=null)&&(!d.isShown())){
				refreshDisplay();
			}
		}
		// 10 seconds between two alerts, at least
		if((System.currentTimeMillis()-lastAlertTime)>=10000L){
			if(vibrate){
				display.vibrate(vibrateTime);
			}
			if(backlight){
				display.flashBacklight(vibrateTime);
			}
			if(!StringUtil.isEmpty(sound)){
				showAlert(sound);
			}
			// Updated only when the alert actually fired. Suppressed calls do not extend the quiet
			// window.
			lastAlertTime=System.currentTimeMillis();
		}
	}
	/**
	 * Arrange components according to registered user names.
	 */
	public final synchronized void syncComponents(){
		// Once set, login() skips the local tryLogin, and loadComponents knows to run a sync when
		// it finishes. Only logout clears it.
		syncPending=true;
		AppComponent component;
		// Only update components when username changed
		if(!StringUtil.isEqual(lastUsername,username)){
			// Username changed, force update
			shownComponents.removeAllElements();
			lastUsername=username;
		}
		// Every component takes the user before any activates: web's setUser drops the page
		// replies pending then, the home page's among them.
		for(int i=0;i<components.size();i++){
			component=(AppComponent) components.elementAt(i);
			// Components already set up for this user are left alone.
			if(!shownComponents.contains(component)){
				component.setUser(username);
			}
		}
		for(int i=0;i<components.size();i++){
			component=(AppComponent) components.elementAt(i);
			if(!shownComponents.contains(component)){
				// Not yet updated
				shownComponents.addElement(component);
				component.activate();
			}
		}
	}
	/**
	 * Stops all components.
	 */
	public final synchronized void stopComponents(){
		AppComponent component;
		for(int i=0;i<components.size();i++){
			component=(AppComponent) components.elementAt(i);
			component.stop();
		}
	}
	/**
	 * Pauses all components.
	 */
	public final void pauseComponents(){
		AppComponent component;
		for(int i=0;i<components.size();i++){
			component=(AppComponent) components.elementAt(i);
			component.pause();
		}
	}
	/**
	 * Appends domain qualification to name, if not already qualified.
	 * @param name name to be appended
	 * @return appended name
	 */
	public static String appendDomain(String name){
		if(!StringUtil.isEmpty(instance.domain)&&name.indexOf('@')<0){
			name=name+instance.domain;
		}else{
			if(name.indexOf('@')>=0){
				return name;
			}
			name=name+Localizer.defaultDomain;
		}
		return name;
	}
	/**
	 * Fetch address used to login to application.
	 * @return login address
	 */
	public final String getLoginAddress(){
		String address=StringUtil.combineAddress(username,Localizer.defaultDomain);
		// The configured domain appears in the login address only when showPtr is off. The account
		// address below always uses it when it is set.
		if (!StringUtil.isEmpty(domain)&&!instance.showPtr) {
			address=StringUtil.combineAddress(username,domain);
		}
		return address;
	}
	/**
	 * Fetch address used to identify user account.
	 * @return account address
	 */
	public final String getAccountAddress(){
		String address=StringUtil.combineAddress(username,Localizer.defaultDomain);
		if (!StringUtil.isEmpty(domain)) {
			address=StringUtil.combineAddress(username,domain);
		}
		return address;
	}

	/**
	 * Shows the login form, filled in with the given username and password.
	 * @param username username to login
	 * @param password password to login
	 */
	public static void showLoginForm(String username,String password){
		new LoginForm(username,password).onShow();
	}
	/**
	 * Opens user registration screen.
	 */
	public final void openRegistration(){
		String inlineAddress=getAppProperty("RegInfo");
		// A RegInfo property shows the inline form and skips every network request.
		if(!StringUtil.isEmpty(inlineAddress)){
			RegistrationForm form=
			new RegistrationForm(Localizer.translate("Registration"),null);
			form.setInfo(inlineAddress);
			return;
		}
		// Runs on its own thread because it makes blocking HTTP requests.
		Thread t=new Thread(){
			public final void run(){
				String existingPhoneNumber=null;
				Screen screen=Screen.navigator.activeScreen;
				screen.showSimple(Localizer.translate("Please wait")+"...");
				String addr=null;
				// Obtain phone number, if configured
				String getNumberUrl=MORANGE.instance
					.getAppProperty("GetPhoneNumberUrl");
				String getNumberKey=MORANGE.instance
					.getAppProperty("GetPhoneNumberKey");
				HttpClient client=new HttpClient();
				// The phone lookup needs both properties. Its failure is only logged, and
				// registration continues without a phone number.
				if(!StringUtil.isEmpty(getNumberUrl)&&
						!StringUtil.isEmpty(getNumberKey)){
					try{
						Hashtable response=new Hashtable();
						client.request(session.getProxy(),
								getNumberUrl,"GET",
								null,null,response);
						existingPhoneNumber=
							(String) response.get(getNumberKey);
					}catch(Exception e){
						MORANGE.instance.logger.logLine("GPN: "+e,true);
					}
				}
				StringBuffer formattedAddr=new StringBuffer();
				// Obtain registration address
				try{
					// The response body from SERVER:8080/regweb is the registration page URL.
					addr=StringUtil.fromBytes((byte[]) client.requestWithRetry(session.getProxy(),
							MORANGE.instance.getAppProperty("SERVER")+":8080",
							"/regweb","GET",
							null,null,null));
				}catch(Exception e){
					MORANGE.instance.logger.logLine("GetReg: "+e,true);
				}
				if(StringUtil.isEmpty(addr)){
					screen.showMessage(Localizer.translate("Unable to connect to server.")+" "+
							Localizer.translate("Please check network connection."),
							1);
					return;
				}
				formattedAddr.append(addr);
				formattedAddr.append(addr.indexOf("?")>0?
					"&":"?");
				formattedAddr.append("lang="+StringUtil.urlEncode(StringUtil.language));
				formattedAddr.append(StringUtil.isEmpty(domain)?
					"":
						"&domain="+StringUtil.urlEncode(domain));
				formattedAddr.append("&version="+StringUtil.urlEncode(Localizer.fullVersion));
				formattedAddr.append(StringUtil.isEmpty(existingPhoneNumber)?"":
					"&phone="+StringUtil.urlEncode(existingPhoneNumber));
				addr=formattedAddr.toString();
				screen.resetMenu();
				// When the screen's keepOpen is set, the page is not opened.
				if(screen.keepOpen){
					return;
				}
				// Only URLs starting with "http" are handed to the web component. Anything else
				// shows the error below.
				if(!StringUtil.isEmpty(addr)&&
						StringUtil.startsWith(addr,"http")){
					WebInterface web=(WebInterface) ServiceRegistry
						.get("WebInterface");
					web.load(null,addr,true);
					return;
				}
				screen.showMessage(Localizer.translate("Cannot get registration page URL.")
						+" "+
						Localizer.translate("Please try again later."),
						1);
			}
		};
		t.start();
	}
	/**
	 * Disconnects from server.
	 */
	public final void logout(){
		// A heartbeat is sent only while the session state is 1, just before stopping.
		if(session.state==1){
			session.sendHeartbeat();
		}
		session.stop();
		syncPending=false;
		closeAll(true);
	}

	public final void registerNewUser(){
		// Reuses an account registered earlier by this method, as long as its password is still
		// stored, instead of registering again.
		String prevUser=ConfigStore.load("UNREGISTERED_USERNAME");
		String prevPwd;
		if(!StringUtil.isEmpty(prevUser)&&
				!StringUtil.isEmpty(prevPwd=ConfigStore.load("PASSWORD_"+prevUser))){
			MORANGE.instance.username=prevUser;
			MORANGE.instance.password=prevPwd;
			ConfigStore.save("DEFAULT_USER",prevUser);
			ConfigStore.save("LAST_USER",prevUser);
			MORANGE.instance.loginStored();
			return;
		}
		Screen.navigator.activeScreen.showSimple(Localizer.translate("Initializing")+
				"... ");
		String serviceType="gen";
		HttpClient client=new HttpClient();
		try{
			String proxy=MORANGE.instance.session.getProxy();
			String regUrl=StringUtil.fromBytes((byte[]) client.requestWithRetry(proxy,
					MORANGE.instance.getAppProperty("SERVER")+":8080",
					"/register5","GET",null,null,null));
			StringBuffer params=new StringBuffer();
			// Form body: a=gen&l=<language>&p=m.&d=<domain>. d falls back to
			// Localizer.defaultDomain when no domain is configured.
			params.append("a=").append(serviceType).append("&");
			params.append("l=").append(StringUtil.language).append("&");
			params.append("p=").append("m.").append("&");
			params.append("d=").append(
			StringUtil.urlEncode(StringUtil.orDefault(MORANGE.instance.domain,
				Localizer.defaultDomain)));
			byte[] respBuffer=(byte[]) client.request(proxy,
					regUrl,"POST",null,
					StringUtil.toBytes(params.toString()),null);
		// The reply is CRLF-separated lines "r=<code>", "e=<username>", "p=<password>". A
		// malformed r= value throws and lands in the connection-error path. A missing one leaves
		// -1, and nothing is shown.
		Tokenizer tokens=new Tokenizer(StringUtil.fromBytes(respBuffer),
			"\r\n");
			int retCode=-1;
			while(tokens.hasMoreElements()){
				String line=tokens.nextToken();
				if(line.startsWith("r=")){
					retCode=Integer.parseInt(
						line.substring(2));
				}else if(line.startsWith("e=")){
					username=line.substring(2);
				}else if(line.startsWith("p=")){
					password=line.substring(2);
				}
			}
			Screen.navigator.activeScreen.resetMenu();
			switch(retCode){
			case 0:// OK
				instance.username=username;
				instance.password=password;
				ConfigStore.save("DEFAULT_USER",username);
				ConfigStore.save("LAST_USER",username);
				// Remembering the account here lets the reuse branch at the top find it next time.
				ConfigStore.save("UNREGISTERED_USERNAME",username);
				ConfigStore.save("PASSWORD_"+username,password);
				// Login starts before the dialog, so the dialog shows the address of the account
				// being used.
				instance.loginStored();
				CommonUtils.showDialogLevel(Screen.navigator.activeScreen,
					Localizer.translate("Please take note")+
						":\n"+
						Localizer.translate("Username")+
						": "+
						getLoginAddress()+"\n"+
						Localizer.translate("Password")+
						": "+
						password,
					false,1);
				break;
			default:
				break;
			}
			return;
		}catch(Exception e){
			Screen.navigator.activeScreen.resetMenu();
			instance.logger.logException(e);
			CommonUtils.showDialog(Screen.navigator.activeScreen,
				Localizer.translate("Unable to connect to server.")+
					" "+
					Localizer.translate("Please check network connection."),
				true);
			return;
		}
	}

	/**
	 * Continue login progress based on existing options.
	 */
	public final void loginStored(){
		// Order of preference: credentials in memory, then DEFAULT_USER from the store, otherwise
		// the home screen with no login.
		if(!StringUtil.isEmpty(username)&&
			!StringUtil.isEmpty(password)){
			ConfigStore.save("OFFLINEMODE","0");
			login(username,password);
			return;
		}
		String prevUser=ConfigStore.load("DEFAULT_USER");
		String prevPwd=ConfigStore.load("PASSWORD_"+prevUser);
		if(!StringUtil.isEmpty(prevUser)&&
				!StringUtil.isEmpty(prevPwd)){
			login(prevUser,prevPwd);
			return;
		}
		Screen.navigator.showScreen(Screen.navigator.getHomeScreen(),0);
		Screen.navigator.getHomeScreen().enterFrom(null);
	}

	private void tryLogin(String user,String pass){
		String pwd=ConfigStore.load("PASSWORD_"+user);
		// On a match with the stored password, components switch to this user before the server
		// answers.
		if(StringUtil.isEqual(pwd,pass)){
			instance.username=user;
			instance.password=pass;
			syncComponents();
			Screen.navigator.getHomeScreen().refresh();
		}
	}

	/**
	 * Logins to server with given user name and password.
	 * @param u user name
	 * @param p password
	 */
	public final void login(String user,String pass){
		// The local switch happens only until the first sync. The server session always starts.
		if(!syncPending){
			tryLogin(user,pass);
		}
		session.setCredentials(user,pass);
		session.start();
	}

	/**
	 * Creates component of given name.
	 */
	private AppComponent createComponent(String name, boolean mini){
		Class componentClass;
		try{
			// Component classes are found by name. "home.I" loads morange.component.home.I, which
			// needs a public no-argument constructor and must be a ScreenPair. mini selects the
			// first screen. Any failure is logged and returns null.
			componentClass = Class.forName("morange.component."+name);
			ScreenPair pair = (ScreenPair) componentClass.newInstance();
			if(mini) {
				return pair.getFirstScreen();
			}
			return pair.getSecondScreen();
		}catch(Exception e){
			logger.log("["+name+"] not supported.");
			return null;
		}
	}

	/**
	 * Adds new component into system.
	 * @param component component to be added
	 */
	public final void addComponent(AppComponent component){
		if(component==null) return;
		// Duplicates are ignored, so each component is activated and stopped once per pass.
		if(!components.contains(component)){
			components.addElement(component);
		}
	}
	/**
	 * Creates and loads all components
	 * @param v names of components to be loaded
	 */
	private void loadComponents(Vector names){
		// The store stays open across all component loads and is closed once at the end.
		ConfigStore.open();
		for(int i=0;i<names.size();i++){
			String name=(String)names.elementAt(i);
			long loadStart=System.currentTimeMillis();
			AppComponent component=createComponent(name+".I",true);
			addComponent(component);
			long loadEnd=System.currentTimeMillis();
			logger.log(name+": "+(loadEnd-loadStart));
			// With a recalled user, home and web are activated immediately and marked shown. A
			// later syncComponents for the same user will not activate them again.
			if(component!=null&&!StringUtil.isEmpty(username)&&
					("home".equals(name)||
							"web".equals(name))){
				lastUsername=username;
				component.setUser(username);
				component.activate();
				shownComponents.addElement(component);
				if("home".equals(name)){
					// Redirect home screen
					Screen.navigator.showScreen(Screen.navigator.getHomeScreen(),
							0);
					Screen.navigator.getHomeScreen().enterFrom(null);
				}
			}
		}
		// Re-enables the start screen that startWork deactivated. It is added last, after the
		// named components.
		StartScreen.getInstance().setActive(true);
		addComponent(StartScreen.getInstance());
		ConfigStore.close();
		// A login requested while loading was still running is synced only now, once all
		// components exist.
		if(syncPending){
			syncComponents();
		}
		if(session.state==1){
			stopComponents();
		}
	}

	/**
	 * Obtains all active components' names.
	 * @return component names
	 */
	public final Vector getComponentNames(){
		Vector names=new Vector();
		// Semicolon-separated list. "home;web" gives ["home", "web"].
		String list=getAppProperty("C");
		Tokenizer tokens=new Tokenizer(list,";");
		while(tokens.hasMoreElements()){
			names.addElement(tokens.nextToken());
		}
		return names;
	}
	/**
	 * Obtains current connection status according to network status.
	 * @return <code>true</code> if authenticated
	 */
	public final boolean isConnected(){
		return (session!=null)&&
			(session.state==1);
	}
	/**
	 * Updates the clock text (the time of day shown).
	 */
	public final void updateClock(){
		clockText=TimeFormat.formatTime(System.currentTimeMillis());
	}
	/**
	 * Shows home screen.
	 */
	public static void showHomeScreen(){
		HomeInterface home=(HomeInterface)ServiceRegistry.get("HomeInterface");
		if(home!=null){
			home.show();
		}
	}
	/**
	 * Refreshes home screen.
	 */
	public static void refreshHomeScreen(){
		HomeInterface home=(HomeInterface)ServiceRegistry.get("HomeInterface");
		if(home!=null){
			home.refresh();
		}
	}

	/**
	 * Hides home screen.
	 */
	public static void hideHomeScreen(){
		HomeInterface home=(HomeInterface)ServiceRegistry.get("HomeInterface");
		if(home!=null){
			home.hide();
		}
	}

	/**
	 * Updates home screen status.
	 */
	public static void updateHomeStatus(){
		HomeInterface home=(HomeInterface)ServiceRegistry.get("HomeInterface");
		if(home!=null){
			home.updateStatus();
		}
	}

	/**
	 * Called from separate thread to initialize all members.
	 */
	public void run(){
		// Polls every 100 ms until Screen.screenHeight is set. Interruptions are ignored.
		while(Screen.screenHeight==0){
			try{
				Thread.sleep(100L);
			}catch(Exception ex){
			}
		}
		clockText=TimeFormat.formatTime(System.currentTimeMillis());
		// The clock updates every 1000 ms, starting immediately.
		timer.schedule(clockTask,0L,1000L);
		showHomeScreen();
		if(logger==null){
			logger=new DebugScreen();
		}
		volumeIndex=StringUtil.parseInt(
			ConfigStore.loadWithDefault("VOLUME","4"),10,4);
		MORANGE.instance.logger.log(
			"Started at "+TimeFormat.formatDateTime(System.currentTimeMillis()));
		MORANGE.instance.logger.log(
			"Version: "+Localizer.midletVersion);
		StartScreen.getInstance().setFooter(Localizer.translate("Loading"));
		// Recall default user, if stored
		String previousUser=ConfigStore.load("DEFAULT_USER");
		String previousPassword=ConfigStore.load("PASSWORD_"+previousUser);
		if(!StringUtil.isEmpty(previousUser)&&!StringUtil.isEmpty(previousPassword)){
			MORANGE.instance.username=previousUser;
			MORANGE.instance.password=previousPassword;
		}
		loadComponents(getComponentNames());
		// Preset USERNAME/PASSWORD properties apply only when no LAST_USER is stored. They are
		// saved as the default user so loginStored picks them up.
		if(StringUtil.isEmpty(ConfigStore.load("LAST_USER"))){
			String autoUsername=StringUtil.trimValue(MORANGE.instance.getAppProperty("USERNAME"));
			String autoPassword=StringUtil.trimValue(MORANGE.instance.getAppProperty("PASSWORD"));
			if((!StringUtil.isEmpty(autoUsername))&&
				(!StringUtil.isEmpty(autoPassword))){
				username=autoUsername;
				ConfigStore.save("DEFAULT_USER",autoUsername);
				ConfigStore.save("LAST_USER",autoUsername);
				ConfigStore.save("PASSWORD_"+autoUsername,
						autoPassword);
			}
		}
		loginStored();
		StartScreen.getInstance().setFooter(null);
		RecordStoreLogger storeLogger=new RecordStoreLogger();
		// Starting the thread while holding storeLogger's monitor means its notify, which needs
		// the same monitor, cannot run before wait() releases it. This thread then blocks until
		// notified.
		synchronized(storeLogger){
			new Thread(storeLogger).start();
			try{
				storeLogger.wait();
			}catch(Exception e){
			}
		}
	}
	/**
	 * Starts main screen and initializes components.
	 */
	public final void startWork(){
		// The start screen is shown inactive until loadComponents finishes.
		StartScreen.getInstance().setActive(false);
		StartScreen.getInstance().onShow();
		(new Thread(this)).start();
	}
	/**
	 * Pauses application.
	 */
	public void pauseApp(){
		// A null Displayable asks the device to move the application to the background before the
		// paused state is reported.
		display.setCurrent(null);
		notifyPaused();
	}
	/**
	 * Refresh current screen on the display.
	 */
	public final void refreshDisplay(){
		// Setting the same Displayable again brings it back to the foreground after a resume.
		display.setCurrent(display.getCurrent());
	}
	/**
	 * Adds an object to close on logout and on exit.
	 * @param closeable object to add
	 */
	public final void addCloseable(Closeable closeable){
		// Guarded by the same monitor that closeAll holds while iterating.
		synchronized(closeables){
			if(!closeables.contains(closeable)){
				closeables.addElement(closeable);
			}
		}
	}
	/**
	 * Closes all added objects.
	 */
	public final void closeAll(boolean restore){
		Screen.navigator.activeScreen.showSimple(Localizer.translate("Please wait")+"...");
		synchronized(closeables){
			for(int i=0;i<closeables.size();i++){
				((Closeable)closeables.elementAt(i)).close();
			}
		}
		if(restore){
			Screen.navigator.activeScreen.resetMenu();
		}
	}
	/**
	 * Stops application.
	 * @param uncond unconditional destruction, ignored
	 */
	public void destroyApp(boolean uncond){
		// No menu restore while exiting. Record stores are closed after the closeables and before
		// destruction is reported.
		closeAll(false);
		ResourceLoader.closeRecordStores(
			RecordStore.listRecordStores(),
			false);
		notifyDestroyed();
	}
}
