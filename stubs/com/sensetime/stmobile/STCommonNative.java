/*
 * Stand-in for the SenseTime mobile SDK's common result codes (proprietary, on no registry).
 */
package com.sensetime.stmobile;

public class STCommonNative {
    public enum ResultCode {
        ST_OK(0),
        ST_E_FAIL(-1);

        private final int resultCode;

        ResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return resultCode;
        }
    }
}
