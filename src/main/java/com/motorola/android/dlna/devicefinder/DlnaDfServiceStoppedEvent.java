/*
 * Event that holds only a service id and tags itself with the fixed value 106 for the superclass.
 */
package com.motorola.android.dlna.devicefinder;

import com.motorola.android.dlna.DlnaEvent;

public class DlnaDfServiceStoppedEvent extends DlnaEvent {
  public DlnaDfServiceStoppedEvent() {
  }
  
  public DlnaDfServiceStoppedEvent(int serviceId) {
    super(serviceId, 106);
  }
}
