/*
 * Pairs a tip's numeric id with its text, both set by the constructor and read through getters.
 */
package en.your.hourly.offline.challenge.models;

public class ShowTipsModel {

    int id;
    String tips;

    public ShowTipsModel(int id, String tips) {
        this.id = id;
        this.tips = tips;
    }

    public int getId() {
        return id;
    }

    public String getTips() {
        return tips;
    }
}
