// Stand-in for the Umeng social SDK, written for this project: the error type its listeners take.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

    public SocializeException(String msg) {
        super(msg);
    }
}
