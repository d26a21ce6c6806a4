/*
 * Extends AbsFileScanner with start and stop methods that do nothing and an isEnd that always
 * returns false.
 */
package com.rennevik.client.app.component;

public class SingleTheadScanner extends AbsFileScanner
{
	
	public SingleTheadScanner()
	{
		
	}
	
	@Override
	public void start(String folderPath)
	{
		
		
		
	}

	@Override
	public void stop()
	{
		
		
	}

	@Override
	public boolean isEnd()
	{
		return false;
	}

}
