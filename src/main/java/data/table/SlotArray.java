/*
 * Pairs slot items with columns of equal length, checked at construction, and carries metadata and
 * a tag. The columns array is cloned but the items array is kept as passed, so later changes to
 * the caller's items show through. matchesAt compares both arrays of two instances at one index.
 */
package data.table;

import common.SlotInfo;

import engine.SlotItem;

import app.widget.Preconditions;

import java.util.Objects;

public final class SlotArray
{
	public final int size;
	public final SlotItem[]  items;
	public final Column[] columns;
	public final SlotInfo meta;
	public final Object     tag;
	
	public SlotArray(SlotItem[] items, Column[] columns, SlotInfo meta, Object tag)
	{
		Preconditions.checkArgument(items.length == columns.length);
		this.items = items;
		this.columns = columns.clone();
		this.meta = meta;
		this.tag = tag;
		this.size = items.length;
	}
	
	public final boolean matchesAt(SlotArray other, int i)
	{
		if (other == null) {
			return false;
		}
		return Objects.equals(items[i], other.items[i]) && Objects.equals(columns[i], other.columns[i]);
	}
	
	public boolean isPresentAt(int i)
	{
		return items[i] != null;
	}
}
