/*
 * Turns a list of row lists into a MatrixCursor by adding every row in the constructor, with
 * capacity set to the row count.
 */
package com.arcsoft.photoshow;

import android.database.MatrixCursor;

import java.util.ArrayList;

/**
 * Cursor over rows held in lists: each element of rows is one row, its values in column order.
 */
public class ArrayListCursor extends MatrixCursor {
	public ArrayListCursor(String[] columnNames, ArrayList rows) {
		super(columnNames, rows.size());
		for (Object row : rows) {
			// A row that is not an ArrayList throws ClassCastException here.
			addRow((ArrayList) row);
		}
	}
}
