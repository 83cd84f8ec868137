/*
 * In-memory copy of one in-progress challenge, filled only through the constructor and with no
 * setters. Only package, name, start time and repeat text have getters.
 */
package en.your.hourly.offline.challenge.models;

/**
 * Holds one challenge in progress: the same fields as ChallengeHistoryModel, minus status.
 */
public class InProgressModel {

    String packageName;
    String name;
    byte[] image;
    int startHour, startMinute, endHour, endMinute;
    String repeatDays;
    String remindBefore;

    /**
     * The argument order matters: start hour and minute come before end hour and minute, and all
     * four are plain ints, so swapped arguments still compile.
     */
    public InProgressModel(String packageName, String name, byte[] image, int startHour, int startMinute, int endHour, int endMinute, String repeatDays, String remindBefore) {
        this.packageName = packageName;
        this.name = name;
        this.image = image;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.repeatDays = repeatDays;
        this.remindBefore = remindBefore;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public String getRepeatDays() {
        return repeatDays;
    }
}
