/*
 * Package-private contract for task handlers that can be closed or cancelled.
 */
package com.brinera.odi.hfm.wrapper;

interface IHFMTaskHandler
{
	public void close();
	public void cancel();
}
