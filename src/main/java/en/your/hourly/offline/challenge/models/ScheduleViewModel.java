/*
 * Holds one scheduled challenge for display: package, name, icon bytes, start hour and minute,
 * repeat days and remind-before text. Unlike ChallengeHistoryModel it has no end time or status,
 * and it is likewise filled only by its constructor.
 */
package en.your.hourly.offline.challenge.models;

public class ScheduleViewModel {
    String packageName;
    String name;
    byte[] image;
    int startHour, startMinute;
    String repeatDays;
    String remindBefore;


    /**
     * Here too packageName comes before name, the reverse of the field order.
     */
    public ScheduleViewModel(String packageName, String name, byte[] image, int startHour, int startMinute, String repeatDays, String remindBefore) {
        this.packageName = packageName;
        this.name = name;
        this.image = image;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.repeatDays = repeatDays;
        this.remindBefore = remindBefore;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public byte[] getImage() {
        return image;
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

    public String getRemindBefore() {
        return remindBefore;
    }
}
