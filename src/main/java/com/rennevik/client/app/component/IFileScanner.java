/*
 * Contract for a scanner: start at a path, stop, and poll whether it has ended.
 */
package com.rennevik.client.app.component;

public interface IFileScanner {
	public void start(String startPath);

	public void stop();

	public boolean isEnd();
}
