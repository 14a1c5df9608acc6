/*
 * A plain mutable holder for five profile strings. Each starts as "", so a getter returns null
 * only after a setter was given null.
 */
package re.touchwa.king.model;

/**
 * The Facebook profile kept to prefill the registration form.
 */
public class FacebookUser {

    /**
     * id and name have setters but no getters in this class.
     */
    private String id = "";
    private String name = "";
    private String email = "";
    private String gender = "";
    private String birthday = "";

    /**
     * Leaves all five fields at "".
     */
    public FacebookUser() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
