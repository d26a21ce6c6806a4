/*
 * Placeholder scanner whose start and stop do nothing and whose isEnd returns false.
 */
package com.rennevik.client.app.component;

public class InfiniteTheadPoolScanner extends AbsFileScanner {

	@Override
	public void start(String startPath) {
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean isEnd() {
		return false;
	}
}
