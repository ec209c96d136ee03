/*
 * Names one category of traffic messages and stamps it with an update time parsed from text.
 * Messages are appended to the public trafficMessages list in the order addMessage receives them.
 * The constructor creates that list, then parses the date, then sets the name. The formatter is
 * static, so every instance shares it.
 */
package ch.dorbero.mobile.data.traffic;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TrafficType implements Serializable {
	private static final long serialVersionUID = -939626525770366884L;
	/**
	 * Parses text shaped as "dd.MM.yyyy - HH:mm", with the hour of a 24-hour day.
	 */
	private static DateFormat formatter = new SimpleDateFormat(
			"dd.MM.yyyy - HH:mm");
	private String name;
	private java.util.Date updateTime;
	public ArrayList<TrafficMessage> trafficMessages;

	public TrafficType(String name, String date) {
		super();
		this.trafficMessages = new ArrayList<TrafficMessage>();
		setDate(date);
		setName(name);
	}

	public String getName() {
		return name;
	}

	public Date getDate() {
		return updateTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A parse failure is only printed and updateTime keeps its earlier value, which is still null
	 * when the call comes from the constructor.
	 */
	public void setDate(String date) {

		try {
			this.updateTime = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void addMessage(TrafficMessage msg) {
		trafficMessages.add(msg);
	}
}
