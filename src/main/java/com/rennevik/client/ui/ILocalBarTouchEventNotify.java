/*
 * Callback reporting a click on a local bar at a focus index.
 */
package com.rennevik.client.ui;

public interface ILocalBarTouchEventNotify {
    public void notifyLocalBarClicked(int focusIndex);

}
