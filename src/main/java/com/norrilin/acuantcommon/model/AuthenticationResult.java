/*
 * Six result constants, each holding a private int code from 0 (Unknown) to 5 (Attention).
 */
package com.norrilin.acuantcommon.model;

public enum AuthenticationResult {
    Unknown(0),
    Passed(1),
    Failed(2),
    Skipped(3),
    Caution(4),
    Attention(5);

    private int authenticationResult;

    private AuthenticationResult(int authenticationResult){
        this.authenticationResult = authenticationResult;
    }
}
