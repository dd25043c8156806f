/*
 * A plain holder of strings: each setter stores its value as given, and nothing parses, checks or
 * converts it. Any getter whose setter was never called returns null, since no defaults are filled
 * in. Instances go into the list that DataMeasurementRecords keeps.
 */
package jp.co.renrevan.models;

/**
 * One stored measurement: its id, date and the right and left value of the five parts.
 */
public class DataMeasurementValues {

	/**
	 * MEASUREMENT_ID and MEASUREMENT_DATE identify the record; both are text, so the date is not
	 * parsed here.
	 */
	private String MEASUREMENT_ID;
	private String MEASUREMENT_DATE;
	/**
	 * The ten values come in right-then-left pairs, one pair per part. Since they are strings,
	 * "12.50", an empty string and null are all accepted alike.
	 */
	private String SCALENERIGHT;
	private String SCALENELEFT;
	private String SIDECHESTRIGHT;
	private String SIDECHESTLEFT;
	private String SNUFFBOXRIGHT;
	private String SNUFFBOXLEFT;
	private String LIGAMENTRIGHT;
	private String LIGAMENTLEFT;
	private String MEDIALRIGHT;
	private String MEDIALLEFT;

	/**
	 * Getters hand back exactly what was last set, with no formatting, so callers decide how to
	 * show a missing value.
	 */
	public String getMEASUREMENT_ID() {
		return MEASUREMENT_ID;
	}

	public void setMEASUREMENT_ID(String MEASUREMENT_ID) {
		this.MEASUREMENT_ID = MEASUREMENT_ID;
	}

	public String getMEASUREMENT_DATE() {
		return MEASUREMENT_DATE;
	}

	public void setMEASUREMENT_DATE(String MEASUREMENT_DATE) {
		this.MEASUREMENT_DATE = MEASUREMENT_DATE;
	}

	public String getSCALENERIGHT() {
		return SCALENERIGHT;
	}

	public void setSCALENERIGHT(String SCALENERIGHT) {
		this.SCALENERIGHT = SCALENERIGHT;
	}

	public String getSCALENELEFT() {
		return SCALENELEFT;
	}

	public void setSCALENELEFT(String SCALENELEFT) {
		this.SCALENELEFT = SCALENELEFT;
	}

	public String getSIDECHESTRIGHT() {
		return SIDECHESTRIGHT;
	}

	public void setSIDECHESTRIGHT(String SIDECHESTRIGHT) {
		this.SIDECHESTRIGHT = SIDECHESTRIGHT;
	}

	public String getSIDECHESTLEFT() {
		return SIDECHESTLEFT;
	}

	public void setSIDECHESTLEFT(String SIDECHESTLEFT) {
		this.SIDECHESTLEFT = SIDECHESTLEFT;
	}

	public String getSNUFFBOXRIGHT() {
		return SNUFFBOXRIGHT;
	}

	public void setSNUFFBOXRIGHT(String SNUFFBOXRIGHT) {
		this.SNUFFBOXRIGHT = SNUFFBOXRIGHT;
	}

	public String getSNUFFBOXLEFT() {
		return SNUFFBOXLEFT;
	}

	public void setSNUFFBOXLEFT(String SNUFFBOXLEFT) {
		this.SNUFFBOXLEFT = SNUFFBOXLEFT;
	}

	public String getLIGAMENTRIGHT() {
		return LIGAMENTRIGHT;
	}

	public void setLIGAMENTRIGHT(String LIGAMENTRIGHT) {
		this.LIGAMENTRIGHT = LIGAMENTRIGHT;
	}

	public String getLIGAMENTLEFT() {
		return LIGAMENTLEFT;
	}

	public void setLIGAMENTLEFT(String LIGAMENTLEFT) {
		this.LIGAMENTLEFT = LIGAMENTLEFT;
	}

	public String getMEDIALRIGHT() {
		return MEDIALRIGHT;
	}

	public void setMEDIALRIGHT(String MEDIALRIGHT) {
		this.MEDIALRIGHT = MEDIALRIGHT;
	}

	public String getMEDIALLEFT() {
		return MEDIALLEFT;
	}

	public void setMEDIALLEFT(String MEDIALLEFT) {
		this.MEDIALLEFT = MEDIALLEFT;
	}
}
