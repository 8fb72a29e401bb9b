/*
 * Holds one process-wide Otto Bus that every getInstance caller shares.
 */
package co.syriren.android.ui;

import com.squareup.otto.Bus;

public class BusProvider {
  private static final Bus BUS = new Bus();

  public static Bus getInstance() {
    return BUS;
  }
}
