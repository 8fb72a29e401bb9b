/*
 * Request body for the send-all calls, pairing a user with their listings.
 */
package co.syriren.android.model;

import java.util.List;

public class ListingP {

    public User user;
    public List<Listing> listings;
}
