/*
 * Nothing here sorts the list. getRecords hands out the list itself, so callers fill it and keep
 * it ordered in place.
 */
package jp.co.renrevan.models;

import java.util.ArrayList;

/**
 * The stored measurements, newest first.
 */
public class DataMeasurementRecords {

	private final ArrayList<DataMeasurementValues> records = new ArrayList<DataMeasurementValues>();

	public ArrayList<DataMeasurementValues> getRecords() {
		return records;
	}
}
