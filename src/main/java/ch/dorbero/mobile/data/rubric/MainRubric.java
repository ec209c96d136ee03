/*
 * Top-level Rubric that adds a group number, a translation string, a type string and an ordered
 * list of SubRubric children. Children are appended in call order and fetched by position, which
 * is how ConfigRubric walks the tree.
 */
package ch.dorbero.mobile.data.rubric;

import java.io.Serializable;
import java.util.ArrayList;

public class MainRubric extends Rubric implements Serializable {
	private static final long serialVersionUID = -268656126192011136L;
	
	private int _group;
	private String _translate;
	private String _type;
	private ArrayList<SubRubric> _children = new ArrayList<SubRubric>();
	
	public MainRubric(String name, int sequence, boolean defaultSelection,
			int maxDisplayNumber, int group) {
		super(name, sequence, defaultSelection, maxDisplayNumber);
		_group = group;
	}
	
	public int getGroup() {
		return _group;
	}
	public String getTranslate() {
		return _translate;
	}
	
	public int getNbChildren() {
		return _children.size();
	}
	
	public void setGroup(int group) {
		_group = group;
	}
	public void addChild(SubRubric child) {
		_children.add(child);
	}
	
	/**
	 * Throws IndexOutOfBoundsException for a location outside 0 to getNbChildren()-1.
	 */
	public SubRubric getChild(int location) {
		return _children.get(location);
	}
	
	public void setTranslate(String translate) {
		_translate = translate;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}
}
