/*
 * Base for rubric nodes: a name, a sequence number, whether the node is selected by default and a
 * maximum display count. All four are set in the constructor and can be changed through setters.
 */
package ch.dorbero.mobile.data.rubric;

import java.io.Serializable;

public class Rubric implements Serializable {
	/**
	 * A -1 sentinel for the maximum display count; Rubric stores any int and never checks it.
	 */
	public static final int UNLIMITED = -1;

	private static final long serialVersionUID = 519214802818247429L;
	
	private String name;
	private int sequence;
	private boolean defaultSelection;
	private int maxDisplayNumber;
	
	public Rubric(String name, int sequence, boolean defaultSelection, int maxDisplayNumber) {
		this.name = name;
		this.sequence = sequence;
		this.defaultSelection = defaultSelection;
		this.maxDisplayNumber = maxDisplayNumber;
	}
	
	public String getName() {return name;}
	public int getSequence() {return sequence;}
	/**
	 * Returns the stored count unchanged, so it can be UNLIMITED.
	 */
	public int getMaxDisplay() {return maxDisplayNumber;}
	public boolean isDefaultSelected() {return defaultSelection;}
	
	public void setName(String name) {this.name = name;}
	public void setSequence(int sequence) {this.sequence = sequence;}
	public void setMaxDisplay(int maxDisplayNumber) {this.maxDisplayNumber = maxDisplayNumber;}
	public void setDefaultSelected(boolean defaultSelection) {this.defaultSelection = defaultSelection;}

}
