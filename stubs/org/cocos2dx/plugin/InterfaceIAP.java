// Stand-in for the cocos2d-x plugin framework (the game engine, not rebuilt here): the type of an IAP plugin.
package org.cocos2dx.plugin;

public interface InterfaceIAP {
}
