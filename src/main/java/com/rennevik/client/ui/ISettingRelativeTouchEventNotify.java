/*
 * Click callback with a focus index, shaped like ILocalBarTouchEventNotify.
 */
package com.rennevik.client.ui;

public interface ISettingRelativeTouchEventNotify {
    public void notifyLocalBarClicked(int focusIndex);

}
