/*
 * Realm record of one app the user chose to monitor. ScheduleChallengeFragment lists only these
 * apps and copies their icon bytes into each schedule.
 */
package en.your.hourly.offline.challenge.db;

import io.realm.RealmObject;

public class SelectedAppsDB extends RealmObject {

    private String appName;
    private String packageName;
    /**
     * Encoded bitmap bytes that BitmapFactory.decodeByteArray turns back into the icon.
     */
    private byte[] image;
    private boolean status;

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

    public void setStatus(boolean status) {
        this.status = status;
    }
}
