/*
 * Realm record pairing an integer id with tip text. Realm keeps it in its own table, apart from
 * ShowTipsDB.
 */
package en.your.hourly.offline.challenge.db;

import io.realm.RealmObject;

public class TipsDB extends RealmObject {

    private int id;
    private String tips;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
