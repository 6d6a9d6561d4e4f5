/*
 * Declares one callback that receives a BaseFragment as the selected fragment.
 */
package com.quanora.povertyalleviation;

public interface BackHandledInterface
{
	public abstract void setSelectedFragment(BaseFragment selectedFragment);
}
