package com.zendeno.core.heapdump;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of records taken at one timestamp.
 */
public class RecordSet {

  private long timestamp;
  private List<IdEntryList> records = new ArrayList<IdEntryList>();


  /**
   * Constructor
   * @param timestamp a long
   * @param records a List of IdEntryList
   */
  public RecordSet(long timestamp, List<IdEntryList> records) {
    this.timestamp = timestamp;
    // The given list is stored as is, so later changes by the caller show through getRecords().
    this.records = records;
  }

  /**
   * Returns the field <code>timestamp</code>.
   * @return long
   */
  public long getTimestamp() {
    return timestamp;
  }

  /**
   * @return List of  IdEntryList
   */
  public List<IdEntryList> getRecords() {
    return records;
  }

  /**
   * Find the record with the specified recordId or null if no such record
   * exists.
   * @param recordId a long
   * @return IdEntryList
   */
  public IdEntryList findRecord(long recordId) {
    for (IdEntryList record : records) {
      if (record.getId().longValue() == recordId) return record;
    }
    return null;
  }
}
