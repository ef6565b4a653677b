// Stand-in for the host platform's HiException: a checked error with a code and its argument.
package com.brinofen.exception;

public class HiException extends Exception {
	public HiException(String code, String arg) {
		super(code + ": " + arg);
	}
}
