package unnamed;

import Main.MORANGE;

import java.util.TimerTask;

public final class ClockTask extends TimerTask {
    private long lastUpdateTime;
    
    // Refreshes the clock text when the shown time changes and collects garbage when memory runs low.
    public final void run() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (!TimeFormat.isSameMinute(this.lastUpdateTime, currentTimeMillis)) {
            this.lastUpdateTime = currentTimeMillis;
            MORANGE.instance.clockText = TimeFormat.formatTime(currentTimeMillis);
            Screen.navigator.refreshScreen();
        }
        // Under about 10000 free bytes a collection is asked for on every tick until memory
        // recovers.
        if (Runtime.getRuntime().freeMemory() < 10000L) {
            System.gc();
        }
    }
}
