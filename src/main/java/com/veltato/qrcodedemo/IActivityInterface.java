/*
 * Gives DecodeHandler the handler of whichever activity it reports results to.
 */
package com.veltato.qrcodedemo;

import android.os.Handler;

public interface IActivityInterface {
	Handler getHandler();
}
