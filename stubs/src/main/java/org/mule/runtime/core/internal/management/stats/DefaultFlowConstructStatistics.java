/*
 * Stand-in for the host runtime's DefaultFlowConstructStatistics: a flow's counters. Kryo's field serializer
 * writes the fields sorted by name, so that an older layout, without dispatchedPrimaryMessages, has the
 * statisticsEnabled flag where the newer one has the class of dispatchedPrimaryMessages.
 */
package org.mule.runtime.core.internal.management.stats;

import java.util.concurrent.atomic.AtomicLong;

public class DefaultFlowConstructStatistics {

  private long asyncEventsReceived;
  private long completedEvents;
  private AtomicLong dispatchedPrimaryMessages = new AtomicLong();
  private double meanProcessingTime;
  private boolean statisticsEnabled;

  public DefaultFlowConstructStatistics(boolean statisticsEnabled) {
    this.statisticsEnabled = statisticsEnabled;
  }
}
