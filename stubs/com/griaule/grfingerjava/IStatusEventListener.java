package com.griaule.grfingerjava;

/**
 * Substituto do listener do Fingerprint SDK para a conexão e desconexão dos sensores.
 */
public interface IStatusEventListener {

    void onSensorPlug(String idSensor);

    void onSensorUnplug(String idSensor);
}
