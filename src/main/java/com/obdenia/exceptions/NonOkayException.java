/*
 * Checked exception carrying only a message, passed to Exception.
 */
package com.obdenia.exceptions;

public class NonOkayException extends Exception {
	
    public NonOkayException(String errorMessage) {
        super(errorMessage);
    }
	
}
