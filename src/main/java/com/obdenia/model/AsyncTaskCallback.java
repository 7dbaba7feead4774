/*
 * Receives a background task's outcome as an error flag and a message.
 */
package com.obdenia.model;

public interface AsyncTaskCallback {

	public void asyncTaskReturned(Boolean returnedWithError, String errorMessage);
	
}
