/*
 * Callbacks for IndexPageWorkspace: a page switch starting, and the enter swipe.
 */
package com.rennevik.client.ui;

public interface IIndexPageViewListener {
    public void switchToIndex(int index);

    public void enter();
}
