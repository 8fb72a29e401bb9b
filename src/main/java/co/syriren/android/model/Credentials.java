package co.syriren.android.model;

/**
 * Credentials object for API usage
 */
public class Credentials {

    /**
     * Both fields go out as plain strings inside the Connect request body.
     */
    public String email;
    public String password;
}
