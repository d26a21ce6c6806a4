/*
 * Declares a class with no members and no behavior.
 */
package com.rennevik.client.app;

public class P2pLibInitMgr {
}
