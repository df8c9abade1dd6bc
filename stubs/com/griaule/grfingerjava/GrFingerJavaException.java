package com.griaule.grfingerjava;

/**
 * Substituto da exceção do Fingerprint SDK.
 */
public class GrFingerJavaException extends Exception {

    public GrFingerJavaException(String message) {
        super(message);
    }
}
