/*
 * Realm record of a user's name, email and image, all stored as strings. Unlike the app icons in
 * the other records, the image here is a String, not a byte array.
 */
package en.your.hourly.offline.challenge.db;

import io.realm.RealmObject;

public class SignInDB extends RealmObject {

    private String userName;
    private String userEmail;
    private String userImage;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
