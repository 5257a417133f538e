// Stand-in for the cocos2d-x engine's helper, Native's base class; nothing of it is called.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
}
