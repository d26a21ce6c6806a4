/*
 * Two view-switching callbacks, each given a screen index.
 */
package com.rennevik.client.ui;

public interface IScrollViewListener {

	public void switchView(int screenIndex);

	public void startSwitchView(int screenIndex);

}
