/*
 * Interface to a table addressed by long row numbers. It offers typed access to cells, column
 * appending, and transfer of rows to tables and ensembles. Every method except column_count may
 * throw. needToExpandTableMemory lets a caller learn whether column_append would first need more
 * room in each row.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;

import java.util.ArrayList;

public interface ITraceTable
{
	// header column of an ensemble trace that holds its row in the trace table
	String IndexColumn = "TraceTableIndex";

	long rowCount() throws Exception;
	int column_count();
	boolean column_exists(String name) throws Exception;
	int column_indexOfColumn(String name) throws Exception;
	String column_name(int column) throws Exception;
	DataType column_type(int column) throws Exception;
	ArrayList<String> columns() throws Exception;
	ArrayList<String> columns(String filter) throws Exception;
	int column_append(String name, DataType type) throws Exception;
	boolean needToExpandTableMemory(DataType type) throws Exception;

	int getInt(long row, int column) throws Exception;
	long getLong(long row, int column) throws Exception;
	float getFloat(long row, int column) throws Exception;
	String getString(long row, int column) throws Exception;
	void putInt(long row, int column, int value) throws Exception;
	void putFloat(long row, int column, float value) throws Exception;
	void setColumnValue(int column, float value) throws Exception;
	void saveCurrentSection() throws Exception;

	void populateTable(Table_Abstract table, long startRow, int count) throws Exception;
	/**
	 * The rows column holds the row numbers to load; count says how many of them are used.
	 */
	void populateEnsemble(Ensemble ensemble, Column_Long rows, int count) throws Exception;
	void fillEnsembleHeaders(Ensemble ensemble) throws Exception;
	void mergeHeaderValue(Ensemble ensemble, String headerName) throws Exception;
}
