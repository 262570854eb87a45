package com.zalvoria.libsv1.misc.repeater;

/** Picks the cell class of each row when a list has several kinds of rows. */
public abstract class DataCellSelector {

	/** Every cell class that getCellClass can return. */
	protected abstract Class<?>[] getCellClasses();

	/**
	 * Should return one of getCellClasses; others take the first cell type.
	 */
	public abstract Class<?> getCellClass(DataAdapter adapter, int position);
}
