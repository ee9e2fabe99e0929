/*
 * Stand-in for a receipt printer, which cannot be had on this machine. It has power, online,
 * cover, paper, drawer, buzzer and battery, and keeps the lines it printed and the job ids it
 * printed. The setters are its control API, for tests and runs alone; print(...) is what the
 * shadows call when a family sends a job.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StandInPrinter extends StandInDevice {

    /** Paper states, with epos2's numbers (PrinterStatusInfo's Javadoc). */
    public static final int PAPER_EMPTY = 0;
    public static final int PAPER_OK = 1;
    public static final int PAPER_NEAR_END = 2;

    /** Faults that stop printing, as print(...) and fault() name them. */
    public static final String POWER_OFF = "power off";
    public static final String OFFLINE = "offline";
    public static final String COVER_OPEN = "cover open";
    public static final String PAPER_END = "paper end";

    /** Further changes told to the connected objects. */
    public static final String ONLINE = "online";
    public static final String COVER_OK = "cover ok";
    public static final String PAPER_READY = "paper ok";
    public static final String PAPER_NEAR = "paper near end";
    public static final String DRAWER_OPEN = "drawer open";
    public static final String DRAWER_CLOSED = "drawer closed";
    public static final String BATTERY = "battery";
    public static final String BATTERY_LOW = "battery low";
    public static final String BATTERY_OK = "battery ok";

    /** Battery levels at or below this are low (epos2's BATTERY_LEVEL_1, up to 20%). */
    public static final int BATTERY_LOW_LEVEL = 1;

    private boolean power = true;
    private boolean online = true;
    private boolean coverOpen = false;
    private int paper = PAPER_OK;
    private boolean drawerOpen = false;
    private boolean buzzer = false;
    private int batteryLevel = 6;
    private final List<String> lines = new ArrayList<>();
    private final Set<String> jobIds = new HashSet<>();

    public StandInPrinter(String model, String admin, String location) {
        super(model, admin, location);
    }

    /** The readable line of a command: its name and its arguments, bytes as a list. */
    public static String line(String name, Object... arguments) {
        StringBuilder line = new StringBuilder(name);
        for (Object argument : arguments) {
            line.append(' ').append(argument instanceof byte[] ? Arrays.toString((byte[]) argument) : argument);
        }
        return line.toString();
    }

    public synchronized boolean isPower() {
        return power;
    }

    public synchronized boolean isOnline() {
        return power && online;
    }

    public synchronized boolean isCoverOpen() {
        return coverOpen;
    }

    public synchronized int getPaper() {
        return paper;
    }

    public synchronized boolean isDrawerOpen() {
        return drawerOpen;
    }

    public synchronized boolean isBuzzer() {
        return buzzer;
    }

    public synchronized int getBatteryLevel() {
        return batteryLevel;
    }

    /** Control API and reader: the lines printed so far. */
    public synchronized List<String> printed() {
        return new ArrayList<>(lines);
    }

    public synchronized boolean hasPrintedJob(String jobId) {
        return jobIds.contains(jobId);
    }

    /** The fault that keeps the printer from printing, or null when it can print. */
    public synchronized String fault() {
        if (!power) {
            return POWER_OFF;
        }
        if (coverOpen) {
            return COVER_OPEN;
        }
        if (paper == PAPER_EMPTY) {
            return PAPER_END;
        }
        if (!online) {
            return OFFLINE;
        }
        return null;
    }

    /**
     * Prints a job, one line a command, when nothing keeps it from printing; a printed drawer
     * pulse opens the drawer and a printed sound starts the buzzer. Returns the fault otherwise,
     * and prints nothing.
     */
    public synchronized String print(List<String> job, String jobId) {
        String fault = fault();
        if (fault != null) {
            return fault;
        }
        lines.addAll(job);
        if (jobId != null) {
            jobIds.add(jobId);
        }
        for (String line : job) {
            if (line.startsWith("addPulse")) {
                setDrawerOpen(true);
            } else if (line.startsWith("addSound")) {
                buzzer = true;
            }
        }
        return null;
    }

    /** A raw command sent past the buffer: printed as its line whatever the state. */
    public synchronized void command(String line) {
        lines.add(line);
    }

    public synchronized void stopSound() {
        buzzer = false;
    }

    public synchronized void setPower(boolean on) {
        if (power != on) {
            power = on;
            changed(on ? ONLINE : POWER_OFF);
        }
    }

    public synchronized void setOnline(boolean on) {
        if (online != on) {
            online = on;
            changed(on ? ONLINE : OFFLINE);
        }
    }

    public synchronized void setCoverOpen(boolean open) {
        if (coverOpen != open) {
            coverOpen = open;
            changed(open ? COVER_OPEN : COVER_OK);
        }
    }

    /** PAPER_OK, PAPER_NEAR_END or PAPER_EMPTY. */
    public synchronized void setPaper(int state) {
        if (paper != state) {
            paper = state;
            changed(state == PAPER_EMPTY ? PAPER_END : state == PAPER_NEAR_END ? PAPER_NEAR : PAPER_READY);
        }
    }

    public synchronized void setDrawerOpen(boolean open) {
        if (drawerOpen != open) {
            drawerOpen = open;
            changed(open ? DRAWER_OPEN : DRAWER_CLOSED);
        }
    }

    /** A level from 0 (empty) to 6 (on the AC adapter), as epos2's BATTERY_LEVEL_*. */
    public synchronized void setBatteryLevel(int level) {
        if (batteryLevel != level) {
            boolean wasLow = batteryLevel <= BATTERY_LOW_LEVEL;
            batteryLevel = level;
            changed(BATTERY);
            boolean low = level <= BATTERY_LOW_LEVEL;
            if (low != wasLow) {
                changed(low ? BATTERY_LOW : BATTERY_OK);
            }
        }
    }
}
