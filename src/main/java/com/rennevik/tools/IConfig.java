package com.rennevik.tools;

/**
 * Values are addressed by a group name plus a key.
 */
public interface IConfig {
	/**get value*/
	String getValue(String group, String key, String defValue);
	
	/**set value*/
	void setValue(String group, String key, String value);
	
	/** delete value */
	void unsetValue(String group, String key);

	/** delete group */
	void removeGroup(String group);
}
