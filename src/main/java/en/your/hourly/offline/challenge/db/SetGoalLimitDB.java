/*
 * Realm record of one daily goal: a usage time limit given as hour plus minute, and an unlock
 * count. SetGoalsFragment adds a new row on every save.
 */
package en.your.hourly.offline.challenge.db;

import io.realm.RealmObject;

public class SetGoalLimitDB extends RealmObject {

    private int hour;
    private int minute;
    private int count;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
