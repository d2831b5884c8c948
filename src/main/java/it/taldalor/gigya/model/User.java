package it.taldalor.gigya.model;

/**
 * The signed-in account as read from the sign-in service's account info.
 */
public class User {

    private String nickName;
    private String email;
    private String UID;

    /**
     * No argument is checked, so any of them may be stored as null.
     */
    public User(String nickName, String email, String UID) {
        this.nickName = nickName;
        this.email = email;
        this.UID = UID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }
}
