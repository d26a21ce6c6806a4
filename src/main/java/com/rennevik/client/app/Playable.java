/*
 * Interface for anything that can be played: it exposes a url and a display name.
 */
package com.rennevik.client.app;

public interface Playable {

	public String getUrl();
	public String getName();
}
