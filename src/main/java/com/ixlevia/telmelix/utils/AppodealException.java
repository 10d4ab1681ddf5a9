/*
 * Wraps a Throwable as its cause; subclasses Throwable directly, not Exception.
 */
package com.ixlevia.telmelix.utils;

public class AppodealException extends Throwable {
	
	public AppodealException(Throwable throwable) {
		super(throwable);
	}
}
