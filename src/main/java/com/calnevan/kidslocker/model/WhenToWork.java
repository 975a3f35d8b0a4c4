/*
 * Holds three parallel seven-slot arrays, one slot per day, which Gson writes and reads by field
 * name; setDay fills all three slots of a day at once.
 */
package com.calnevan.kidslocker.model;

/**
 * The weekly lock schedule of one app. Days are indexed from Monday (0) to Sunday (6); times are
 * English "hh:mm a", as Utils.isDateBetween reads them.
 */
public class WhenToWork {

    /**
     * A new instance has every day off and null times until setDay runs. The arrays are not final
     * so Gson can replace them, and a stored array shorter than seven makes the later days throw.
     */
    private boolean[] on = new boolean[7];
    private String[] fromTime = new String[7];
    private String[] toTime = new String[7];

    public boolean isOn(int day) {
        return on[day];
    }

    public String getFromTime(int day) {
        return fromTime[day];
    }

    public String getToTime(int day) {
        return toTime[day];
    }

    /**
     * day must be 0 to 6; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setDay(int day, boolean isOn, String from, String to) {
        on[day] = isOn;
        fromTime[day] = from;
        toTime[day] = to;
    }

    /**
     * The named getters read fixed slots: isOnMonday() equals isOn(0), and so on up to Sunday at
     * 6.
     */
    public boolean isOnMonday() { return on[0]; }
    public String getFromTimeMonday() { return fromTime[0]; }
    public String getToTimeMonday() { return toTime[0]; }

    public boolean isOnTuesday() { return on[1]; }
    public String getFromTimeTuesday() { return fromTime[1]; }
    public String getToTimeTuesday() { return toTime[1]; }

    public boolean isOnWednesday() { return on[2]; }
    public String getFromTimeWednesday() { return fromTime[2]; }
    public String getToTimeWednesday() { return toTime[2]; }

    public boolean isOnThursday() { return on[3]; }
    public String getFromTimeThursday() { return fromTime[3]; }
    public String getToTimeThursday() { return toTime[3]; }

    public boolean isOnFriday() { return on[4]; }
    public String getFromTimeFriday() { return fromTime[4]; }
    public String getToTimeFriday() { return toTime[4]; }

    public boolean isOnSaturday() { return on[5]; }
    public String getFromTimeSaturday() { return fromTime[5]; }
    public String getToTimeSaturday() { return toTime[5]; }

    public boolean isOnSunday() { return on[6]; }
    public String getFromTimeSunday() { return fromTime[6]; }
    public String getToTimeSunday() { return toTime[6]; }
}
