package com.griaule.grfingerjava;

/**
 * Substituto do listener do Fingerprint SDK para as imagens capturadas.
 */
public interface IImageEventListener {

    void onImageAcquired(String idSensor, FingerprintImage fingerprint);
}
