/*
 * Maps three outcomes to fixed integer codes and back; fromCode returns null for any code other
 * than 0, 1 or 2.
 */
package com.fenrivan.event;

public enum ResultCode {
    OK(0),
    
    ERR(1),
    
    DENY(2)
    ;
    
    final int code;
    
    private ResultCode(int code) {
        this.code = code;
    }
    
    public static ResultCode fromCode(int code) {
        switch (code) {
        case 0:
            return OK;
        case 1:
            return ERR;
        case 2:
            return DENY;
        default:
            return null;
        }
    }
};
