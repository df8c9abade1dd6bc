package com.griaule.grfingerjava;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;

import java.io.IOException;

/**
 * Substituto do template do Fingerprint SDK: o template do SourceAFIS em CBOR.
 */
public class Template {

    /**
     * Número de minúcias a partir do qual a qualidade é média.
     */
    private static final int MEDIUM_QUALITY_MINUTIAE = 20;

    /**
     * Número de minúcias a partir do qual a qualidade é alta.
     */
    private static final int HIGH_QUALITY_MINUTIAE = 40;

    private byte[] data;

    /**
     * Minúcias lidas do template: positionsX, positionsY e directions.
     */
    JsonNode minutiae;

    Template(byte[] data) throws GrFingerJavaException {
        this.data = data;
        try {
            this.minutiae = new ObjectMapper(new CBORFactory()).readTree(data);
        } catch (IOException e) {
            throw new GrFingerJavaException(e.getMessage());
        }
    }

    /**
     * Qualidade do template pelo número de minúcias.
     * 
     * @return 0 (baixa), 1 (média) ou 2 (alta)
     */
    public int getQuality() {
        int count = this.minutiae.get("positionsX").size();
        return count < MEDIUM_QUALITY_MINUTIAE ? 0 : count < HIGH_QUALITY_MINUTIAE ? 1 : 2;
    }

    public byte[] getData() {
        return this.data;
    }
}
