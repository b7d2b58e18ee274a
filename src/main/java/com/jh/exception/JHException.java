package com.jh.exception;

/**
 * The error a task's doTask throws; the executor routes it to the task's fail methods.
 */
public class JHException extends Exception {

    public JHException() {
        super();
    }

    public JHException(String message) {
        super(message);
    }

    public JHException(Throwable cause) {
        // The cause's message becomes this exception's message. A null cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
