// Stand-in for the Easemob chat SDK (EaseMobException): error of the in-memory chat replacement.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
