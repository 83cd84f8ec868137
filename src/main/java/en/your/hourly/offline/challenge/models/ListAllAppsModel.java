package en.your.hourly.offline.challenge.models;

import android.graphics.drawable.Drawable;

/**
 * One installed app: its package, label and icon, and whether it is chosen in a list.
 */
public class ListAllAppsModel {

    String packageName;
    String appName;
    Drawable image;
    boolean selected;

    public ListAllAppsModel(String packageName, String appName, Drawable image) {
        this.packageName = packageName;
        this.appName = appName;
        this.image = image;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getImage() {
        return image;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
