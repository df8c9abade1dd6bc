package com.griaule.grfingerjava;

/**
 * Substituto do listener do Fingerprint SDK para o dedo no sensor.
 */
public interface IFingerEventListener {

    void onFingerDown(String idSensor);

    void onFingerUp(String idSensor);
}
