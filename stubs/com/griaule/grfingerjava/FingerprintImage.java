package com.griaule.grfingerjava;

import java.awt.image.BufferedImage;

/**
 * Substituto da imagem de digital do Fingerprint SDK: uma cópia em tons de cinza da imagem.
 */
public class FingerprintImage extends BufferedImage {

    public FingerprintImage(BufferedImage image) {
        super(image.getWidth(), image.getHeight(), TYPE_BYTE_GRAY);
        this.getGraphics().drawImage(image, 0, 0, null);
    }
}
