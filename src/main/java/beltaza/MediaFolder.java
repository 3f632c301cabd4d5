/*
 * Models one folder entry in an expandable, selectable list, keeping its path, depth, list
 * position and a child list built from image items.
 */
package beltaza;

import java.util.ArrayList;
import java.util.List;

public class MediaFolder implements SelectableItem {

	public long id;

	public String path;

	public int childCount;

	private List<SelectableItem> children;

	public int depth = 0;

	public boolean expanded = false;

	private int position = 0;
	
	private boolean selected;
	
	public boolean hidden = false;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getFolderPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Creates the list on first use, so this never returns null. Items added through the returned
	 * list do not update childCount.
	 */
	public List<SelectableItem> getChildren() {
		if (this.children == null) {
			children = new ArrayList<SelectableItem>();
		}
		return this.children;
	}

	/**
	 * Copies the images into a fresh list, replacing any earlier children, and sets childCount to
	 * match. An empty list gives 0, and a null list throws NullPointerException.
	 */
	public void setChildren(List<ImageItem> children) {
		List<SelectableItem> list = new ArrayList<SelectableItem>();
		for (ImageItem item : children) {
			list.add(item);
		}
		this.children = list;
		this.childCount = this.children.size();
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	/**
	 * As a SelectableItem the folder reports size 0 and a null path, so its own path must be read
	 * through getFolderPath.
	 */
	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public String getPath() {
		return null;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
