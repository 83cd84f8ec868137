/*
 * Holds one challenge record for display: the app's package, name and icon bytes, start and end
 * hour and minute, repeat days and remind-before as strings, and a status flag. Values are set
 * only through the constructor and read through getters; the class has no setters.
 */
package en.your.hourly.offline.challenge.models;

public class ChallengeHistoryModel {

    String name;
    String  packageName;
    byte[] image;
    int startHour, startMinute, endHour, endMinute;
    String repeatDays;
    String remindBefore;
    boolean status;

    /**
     * The arguments run in a different order from the field declarations, with packageName before
     * name, so callers must not swap the two strings.
     */
    public ChallengeHistoryModel(String packageName, String name, byte[] image, int startHour, int startMinute, int endHour, int endMinute, String repeatDays, String remindBefore, boolean status) {
        this.packageName = packageName;
        this.name = name;
        this.image = image;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.repeatDays = repeatDays;
        this.remindBefore = remindBefore;
        this.status = status;
    }

    public boolean isStatus() {
        return status;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored array itself rather than a copy, so changes a caller makes to it show up
     * in this object.
     */
    public byte[] getImage() {
        return image;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    public String getRemindBefore() {
        return remindBefore;
    }
}
