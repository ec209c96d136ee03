/*
 * Holds one traffic message as a plain serializable bean: title, road code, description, extra
 * infos, and a status kept both as display text and as an int, next to the OPEN, CLOSED and SNOW
 * values declared here.
 */
package ch.dorbero.mobile.data.traffic;

import java.io.Serializable;

public class TrafficMessage implements Serializable {
	private static final long serialVersionUID = -9051573957016937349L;
	public static int OPEN = 1;
	public static int CLOSED = 0;
	public static int SNOW = 2;

	private String title;
	private String roadCode;
	private String description;
	private String infos;
	private String statusStr;
	private int status;

	public String getTitle() {
		return title;
	}

	public String getRoadCode() {
		return roadCode;
	}

	public String getDescription() {
		return description;
	}

	public String getInfos() {
		return infos;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public int getStatus() {
		return status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRoadCode(String roadCode) {
		this.roadCode = roadCode;
	}

	/**
	 * Stores into description, the field read back by getDescription.
	 */
	public void setDesc(String desc) {
		this.description = desc;
	}

	public void setInfos(String infos) {
		this.infos = infos;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
