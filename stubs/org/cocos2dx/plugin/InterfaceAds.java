// Stand-in for the cocos2d-x plugin framework (the game engine, not rebuilt here): the type of an ads plugin.
package org.cocos2dx.plugin;

public interface InterfaceAds {
}
