package com.obdenia.model;

public interface AsyncTaskCallback {

	public void asyncTaskReturned(Boolean success, String message);
	
}
