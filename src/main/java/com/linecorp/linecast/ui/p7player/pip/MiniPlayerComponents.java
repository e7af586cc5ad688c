/*
 * Holds both the mock and the real mini-player manager as public fields.
 */
package com.linecorp.linecast.ui.p7player.pip;

final public class MiniPlayerComponents {
    public MiniPlayerManagerMock manager;
    public MiniPlayerManagerImpl managerImpl;
}
