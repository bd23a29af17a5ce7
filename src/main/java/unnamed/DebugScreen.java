/*
 * Debug console screen that keeps a rolling log of timestamped lines, copies chosen lines to a
 * second log screen, and overlays a live status line. A timer thread rewrites the status text
 * every 500 ms into a char buffer that paintAll draws, so the two share charBuffer and charCount.
 * Its commands run garbage collection, show a page of device and runtime facts, clear the log,
 * pick a .jpg file whose name and size are logged through writeBytes, or exit.
 */
package unnamed;

import Main.MORANGE;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class DebugScreen extends MessageListScreen implements ErrorPage,
		FileReceiver
{
	private Timer updateTimer;

	private StringBuffer statusBuffer = new StringBuffer();
	/**
	 * Fixed 100-char copy of the status text; charCount says how much of it paintAll draws.
	 */
	private char[] charBuffer = new char[100];
	private int charCount;

	private Command gcCommand;

	private Command infoCommand;

	private Command clearCommand;

	private Command fileCommand;

	private Command exitCommand;

	public MessageListScreen logScreen;

	public DebugScreen()
	{
		super(null, null, true);
		statusBuffer.ensureCapacity(charBuffer.length);
		logScreen = new MessageListScreen("Debug", null, true);
		// Priorities 0 to 4 set the order GC, Info, Clear, File, Exit among these commands.
		gcCommand = new Command("GC", 1, 0);
		infoCommand = new Command("Info", 1, 1);
		clearCommand = new Command("Clear", 1, 2);
		fileCommand = new Command("File", 1, 3);
		exitCommand = new Command("Exit", 1, 4);

		updateTimer = new Timer();
		// The task does nothing while another screen is current; otherwise it rebuilds text of the
		// form [free/iIN/oOUT] from free memory and the session's byte counts and copies at most
		// 100 chars before refreshing.
		TimerTask updateTask = new TimerTask()
		{

			public final void run()
			{
				if (isCurrent())
				{
					statusBuffer.delete(0, statusBuffer.length());
					statusBuffer.append("[").append(
							Runtime.getRuntime().freeMemory()).append("/");
					statusBuffer.append("i").append(
							MORANGE.instance.session.getReceivedBytes()).append("/");
					statusBuffer.append("o").append(
							MORANGE.instance.session.getSentBytes()).append("]");
					charCount = Math.min(charBuffer.length, statusBuffer
							.length());
					statusBuffer.getChars(0, charCount, charBuffer, 0);
					refresh();
				}
			}
		};
		// First run at once, then repeated every 500 ms.
		updateTimer.schedule(updateTask, 0, 500);
	}

	public final byte[] readBytes(int offset, int length)
	{
		return null;
	}

	/**
	 * File browser callback: logs the chosen name and the byte count, 0 when no bytes arrive.
	 */
	public final void writeBytes(String filename, byte[] fileBytes)
	{
		log("Filename: " + filename);
		log("FileBytes: " + ((fileBytes == null) ? 0 : fileBytes.length));
	}

	/**
	 * The white fill runs after super.paintAll and covers only the status line drawn at x = 32, so
	 * the log lines stay in view.
	 */
	public final void paintAll(Graphics g)
	{
		super.paintAll(g);
		g.setFont(Resources.font);
		g.setColor(0xffffff);
		g.fillRect(32, 0, Resources.font.charsWidth(charBuffer, 0, charCount),
				Resources.font.getHeight());
		g.setColor(0x000000);
		g.drawChars(charBuffer, 0, charCount, 32, 0, 0);
	}

	/**
	 * Logs only the exception's toString, without a stack trace.
	 */
	public final void logException(Exception e)
	{
		log(e.toString());
	}

	public final void log(String message)
	{
		logLine(message, false);
	}

	/**
	 * Adds a line to this screen and, if requested, to the log screen
	 */
	public final void logLine(String message, boolean toLogScreen)
	{
		// Each line is prefixed with the clock text, the time of day to the minute.
		message = "[" + MORANGE.instance.clockText + "] " + message;
		System.out.println(message);

		// Trimming to 100 before the add caps the screen at 101 lines: with 101 held, one is
		// dropped and the new line makes 101 again.
		synchronized (items)
		{
			waitForUnlock();
			while (items.size() > 100)
			{
				items.removeElementAt(0);
			}
		}
		super.addLinkItem(message);

		// Only lines marked toLogScreen are copied to the log screen, which is trimmed the same way.
		if (toLogScreen && logScreen != null)
		{
			synchronized (logScreen.items)
			{
				logScreen.waitForUnlock();
				while (logScreen.items.size() > 100)
				{
					logScreen.items.removeElementAt(0);
				}
			}
			logScreen.addLinkItem(message);
		}
	}

	/**
	 * Tab 0 shows this screen, tab 1 the log screen; other indexes do nothing.
	 */
	public final void selectTab(int tabIndex)
	{
		if (tabIndex == 0)
		{
			onShow();
		}
		else if (tabIndex == 1)
		{
			logScreen.onShow();
		}
	}

	public final void populateCommands(Vector commands)
	{
		addCommandSorted(commands, gcCommand);
		addCommandSorted(commands, infoCommand);
		addCommandSorted(commands, clearCommand);
		addCommandSorted(commands, fileCommand);
		addCommandSorted(commands, exitCommand);
	}

	/**
	 * Returns true for each of the five debug commands and false for any other command.
	 */
	public final boolean handleCommand(Command command)
	{
		if (command == gcCommand)
		{
			Runtime.getRuntime().gc();
		}
		else if (command == clearCommand)
		{
			clearItems();
		}
		else if (command == fileCommand)
		{
			// Only .jpg files can be picked; the chosen file comes back through writeBytes.
			FileBrowser.getBrowser().open(this, new String[]
			{ ".jpg" });
		}
		else if (command == infoCommand)
		{
			// A fresh page is built each time, so the values reflect the moment Info is chosen;
			// properties the device lacks print as null.
			MessageListScreen statsPage = new MessageListScreen();
			statsPage.clearItems();
			statsPage.addLinkItem("Platform: "
					+ System.getProperty("microedition.platform"));
			statsPage.addLinkItem("Configuration: "
					+ System.getProperty("microedition.configuration"));
			statsPage.addLinkItem("Profiles: "
					+ System.getProperty("microedition.profiles"));
			statsPage.addLinkItem("Encoding: "
					+ System.getProperty("microedition.encoding"));
			statsPage.addLinkItem("Locale: "
					+ System.getProperty("microedition.locale"));
			statsPage.addLinkItem("Battery: "
					+ System.getProperty("batterylevel"));
			statsPage.addLinkItem("MSISDN: " + System.getProperty("MSISDN"));
			statsPage.addLinkItem("CellID: " + System.getProperty("CellID"));
			statsPage.addLinkItem("IMEI: " + System.getProperty("IMEI"));
			statsPage.addLinkItem("Alpha: "
					+ MORANGE.instance.display.numAlphaLevels());
			statsPage.addLinkItem("FontBaseY: " + Resources.textOffsetY);
			statsPage.addLinkItem("TotalMemory: "
					+ Runtime.getRuntime().totalMemory());
			statsPage.addLinkItem("SnapshotEncodings: "
					+ System.getProperty("video.snapshot.encodings"));
			statsPage.addLinkItem("AudioEncodings: "
					+ System.getProperty("audio.encodings"));
			// listRecordStores returns null when the suite owns no record stores, counted here as
			// 0.
			String[] storeNames = RecordStore.listRecordStores();
			statsPage.addLinkItem("Stores: " + (storeNames == null ? 0 : storeNames.length));
			statsPage.addLinkItem("DecodedImages: "
					+ ImageCache.decodedCount());
			WebInterface controller = (WebInterface) ServiceRegistry
					.get("WebInterface");
			// The controllers line is added only when a WebInterface object is registered.
			if (controller != null)
			{
				statsPage.addLinkItem("Controllers: " + controller.size());
			}
			statsPage.addSeparator();
			statsPage.onShow();
		}
		else if (command == exitCommand)
		{
			MORANGE.instance.destroyApp(true);
		}
		else
		{
			return false;
		}
		return true;
	}

	public final void onHide()
	{
		hideSuper();
	}
}
