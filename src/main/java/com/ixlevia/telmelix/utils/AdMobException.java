/*
 * Wraps a Throwable as its cause; subclasses Throwable directly, not Exception.
 */
package com.ixlevia.telmelix.utils;

public class AdMobException extends Throwable {
	
	public AdMobException(Throwable throwable) {
		super(throwable);
	}
}
