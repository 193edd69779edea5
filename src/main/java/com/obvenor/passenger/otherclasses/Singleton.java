package com.obvenor.passenger.otherclasses;

import org.json.JSONObject;

/**
 * App-wide state shared between the screens: the signed-in email, the pickup and drop-off
 * names and coordinates, which end the place picker is choosing, the push registration id and
 * the last distance reply.
 */
public class Singleton {

	/**
	 * The texts the map screen shows until a place is chosen; it compares the names with these
	 * exact strings, so they are also the starting values.
	 */
	public static final String DEFAULT_FROM_NAME = "Tap to select nearest pickup";
	public static final String DEFAULT_TO_NAME = "Tap to select drop off";

	private static final Singleton INSTANCE = new Singleton();

	private String email;
	private String _FromName = DEFAULT_FROM_NAME;
	private String _toNAme = DEFAULT_TO_NAME;
	private double fromLat, fromLong;
	private double toLat, toLong;
	private boolean checkFrom, checkTo;
	private String regId;
	private JSONObject distanceAndDriversJson;

	private Singleton() {
	}

	public static Singleton getInstance() {
		return INSTANCE;
	}

	public String getEmail() {
		return email;
	}

	public void SetEmail(String email) {
		this.email = email;
	}

	public String get_FromName() {
		return _FromName;
	}

	public void set_FromName(String fromName) {
		this._FromName = fromName;
	}

	public String get_toNAme() {
		return _toNAme;
	}

	public void set_toNAme(String toName) {
		this._toNAme = toName;
	}

	public double getFromlat() {
		return fromLat;
	}

	public void setFromlat(double fromLat) {
		this.fromLat = fromLat;
	}

	public double getFromLong() {
		return fromLong;
	}

	public void setFromLong(double fromLong) {
		this.fromLong = fromLong;
	}

	public double getToLat() {
		return toLat;
	}

	public void setToLat(double toLat) {
		this.toLat = toLat;
	}

	public double getToLong() {
		return toLong;
	}

	public void setToLong(double toLong) {
		this.toLong = toLong;
	}

	/**
	 * True while the place picker is choosing the pickup.
	 */
	public boolean getCheckFrom() {
		return checkFrom;
	}

	/**
	 * Only one end is chosen at a time, so starting a pickup choice ends any drop-off choice
	 * left open (for example when the picker was closed with back).
	 */
	public void setCheckFrom(boolean checkFrom) {
		this.checkFrom = checkFrom;
		if (checkFrom) {
			this.checkTo = false;
		}
	}

	/**
	 * True while the place picker is choosing the drop-off.
	 */
	public boolean getCheckTo() {
		return checkTo;
	}

	/**
	 * Starting a drop-off choice ends any pickup choice left open.
	 */
	public void setCheckTo(boolean checkTo) {
		this.checkTo = checkTo;
		if (checkTo) {
			this.checkFrom = false;
		}
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	/**
	 * The last reply of the distance-and-drivers request.
	 */
	public void setDistanceAndDriversJson(JSONObject distanceAndDriversJson) {
		this.distanceAndDriversJson = distanceAndDriversJson;
	}
}
