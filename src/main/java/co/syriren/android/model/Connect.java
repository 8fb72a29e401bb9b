/*
 * Request body for the connect calls, pairing a user with login credentials.
 */
package co.syriren.android.model;

public class Connect {

    public User user;
    public Credentials credentials;
}
