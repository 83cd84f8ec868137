/*
 * Realm record of a finished challenge shown in the challenge history. It holds the same app,
 * icon, time, repeat and reminder fields as ChallengeScheduleDB, plus status for the outcome.
 */
package en.your.hourly.offline.challenge.db;

import io.realm.RealmObject;

public class HistoryNotificationDataDB extends RealmObject {

    /**
     * The won notification is posted with this request code as its id, so a history row can be
     * matched to its notification.
     */
    private int requestCode;
    private String appName;
    private String packageName;
    private byte[] image;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private String repeatDays;
    private String remindBefore;
    /**
     * true marks a won challenge. A challenge deleted while in progress shows in the history list
     * as Loss.
     */
    private boolean status;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

    public String getRemindBefore() {
        return remindBefore;
    }

    public void setRemindBefore(String remindBefore) {
        this.remindBefore = remindBefore;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
