package ru.rp5.rp5weatherhorizontal.db;

/**
 * Thrown by getArchive when the point has no row or its archive column holds null or an empty
 * string.
 */
public class DataBaseException extends Exception {
	public DataBaseException() {
		super();
	}
}
