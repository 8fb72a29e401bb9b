/*
 * Couples one listing with a selection flag and has no behaviour.
 */
package co.syriren.android.model;

public class SelectedListing {

    public Listing listing;
    public boolean selected;
}
