/*
 * Extraction runs the image's gray pixels through SourceAFIS and wraps the serialized template in
 * a Template, while the four matching parameters are plain fields that only refuse negative
 * values.
 */
package com.griaule.grfingerjava;

import com.machinezoo.sourceafis.FingerprintTemplate;

import java.awt.image.DataBufferByte;

/**
 * Substituto do contexto do Fingerprint SDK: extrai os templates com o SourceAFIS e guarda os
 * parâmetros de identificação e verificação.
 */
public class MatchingContext {

    private int identificationThreshold;

    private int identificationRotationTolerance;

    private int verificationThreshold;

    private int verificationRotationTolerance;

    /**
     * Extrai o template da imagem.
     * 
     * @param image Imagem da digital
     * @return Template extraído
     * @throws GrFingerJavaException Se não houver imagem
     */
    public Template extract(FingerprintImage image) throws GrFingerJavaException {
        if (image == null) {
            throw new GrFingerJavaException("Nenhuma imagem para extrair o template.");
        }
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        return new Template(new FingerprintTemplate(new com.machinezoo.sourceafis.FingerprintImage(
                image.getWidth(), image.getHeight(), pixels)).toByteArray());
    }

    public void setIdentificationThreshold(int value) throws GrFingerJavaException {
        this.identificationThreshold = checkParameter(value);
    }

    public void setIdentificationRotationTolerance(int value) throws GrFingerJavaException {
        this.identificationRotationTolerance = checkParameter(value);
    }

    public void setVerificationThreshold(int value) throws GrFingerJavaException {
        this.verificationThreshold = checkParameter(value);
    }

    public void setVerificationRotationTolerance(int value) throws GrFingerJavaException {
        this.verificationRotationTolerance = checkParameter(value);
    }

    public int getIdentificationThreshold() throws GrFingerJavaException {
        return this.identificationThreshold;
    }

    public int getIdentificationRotationTolerance() throws GrFingerJavaException {
        return this.identificationRotationTolerance;
    }

    public int getVerificationThreshold() throws GrFingerJavaException {
        return this.verificationThreshold;
    }

    public int getVerificationRotationTolerance() throws GrFingerJavaException {
        return this.verificationRotationTolerance;
    }

    /**
     * Recusa os valores negativos.
     */
    private static int checkParameter(int value) throws GrFingerJavaException {
        if (value < 0) {
            throw new GrFingerJavaException("Parâmetro negativo: " + value);
        }
        return value;
    }
}
