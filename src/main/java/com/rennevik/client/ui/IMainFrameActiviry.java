/*
 * Back-key callback that returns a boolean result to its caller.
 */
package com.rennevik.client.ui;

public interface IMainFrameActiviry {
    public boolean onBackKeyClick();
}
