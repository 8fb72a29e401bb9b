/*
 * Carries no data; receiving it makes ListFragment.checkChanged re-read the adapter's selection
 * count.
 */
package co.syriren.android.ui;

public class CheckBoxSelectedEvent {

}
