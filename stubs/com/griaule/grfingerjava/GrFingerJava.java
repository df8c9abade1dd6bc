package com.griaule.grfingerjava;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Substituto do Fingerprint SDK e do seu sensor, sem código nativo e sem licença.
 * 
 * <p>
 * O sensor é a pasta de imagens indicada pela propriedade "fingerprint.sensor", e o seu número é o
 * nome da pasta. Cada arquivo, em ordem de nome, é um toque do dedo no sensor.
 */
public class GrFingerJava {

    /**
     * Pausa antes de cada toque, em milissegundos.
     */
    private static final long TOUCH_PAUSE = 1000;

    private static File nativeLibrariesDirectory;

    private static File licenseDirectory;

    private static Color minutiaeColor = Color.RED;

    private static Color directionColor = Color.GREEN;

    /**
     * Pasta do sensor.
     */
    private static File sensor;

    private static IStatusEventListener statusListener;

    /**
     * Capturas em andamento por número do sensor.
     */
    private static Map<String, Thread> captures = new ConcurrentHashMap<>();

    public static void setNativeLibrariesDirectory(File dir) {
        // The directory is only stored. Unlike the SDK, this stub loads no native library from it.
        nativeLibrariesDirectory = dir;
    }

    public static void setLicenseDirectory(File dir) {
        licenseDirectory = dir;
    }

    /**
     * Conecta o sensor, se a pasta existir, numa thread própria.
     * 
     * @param listener Recebe a conexão e a desconexão do sensor
     */
    public static void initializeCapture(IStatusEventListener listener) throws GrFingerJavaException {
        String folder = System.getProperty("fingerprint.sensor");
        statusListener = listener;
        sensor = folder == null ? null : new File(folder);
        if (sensor != null && sensor.isDirectory()) {
            String idSensor = sensor.getName();
            new Thread(() -> listener.onSensorPlug(idSensor)).start();
        }
    }

    /**
     * Captura cada imagem da pasta do sensor e depois o desconecta.
     */
    public static void startCapture(String idSensor, IImageEventListener imageListener,
            IFingerEventListener fingerListener) throws GrFingerJavaException {
        File[] files = sensor.listFiles();
        Arrays.sort(files);
        IStatusEventListener status = statusListener;
        Thread capture = new Thread(() -> {
            try {
                for (File file : files) {
                    Thread.sleep(TOUCH_PAUSE);
                    fingerListener.onFingerDown(idSensor);
                    imageListener.onImageAcquired(idSensor, new FingerprintImage(ImageIO.read(file)));
                    fingerListener.onFingerUp(idSensor);
                }
                status.onSensorUnplug(idSensor);
            } catch (InterruptedException | IOException e) {
                // A captura foi parada ou a imagem não pôde ser lida.
            }
        });
        captures.put(idSensor, capture);
        capture.start();
    }

    public static void stopCapture(String idSensor) throws GrFingerJavaException {
        Thread capture = captures.remove(idSensor);
        if (capture != null) {
            capture.interrupt();
        }
    }

    public static void finalizeCapture() throws GrFingerJavaException {
        for (String idSensor : captures.keySet()) {
            stopCapture(idSensor);
        }
    }

    /**
     * Only the minutiae and direction colours are kept. The match and segment colours are ignored,
     * unlike in the SDK.
     */
    public static void setBiometricImageColors(Color minutiaeColor, Color minutiaeMatchColor,
            Color segmentColor, Color segmentMatchColor, Color directionColor,
            Color directionMatchColor) throws GrFingerJavaException {
        GrFingerJava.minutiaeColor = minutiaeColor;
        GrFingerJava.directionColor = directionColor;
    }

    /**
     * Cópia colorida da imagem com cada minúcia do template e a sua direção.
     */
    public static BufferedImage getBiometricImage(Template template, FingerprintImage image)
            throws GrFingerJavaException {
        BufferedImage biometric = new BufferedImage(image.getWidth(), image.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics g = biometric.getGraphics();
        g.drawImage(image, 0, 0, null);
        JsonNode minutiae = template.minutiae;
        for (int i = 0; i < minutiae.get("positionsX").size(); i++) {
            int x = minutiae.get("positionsX").get(i).asInt();
            int y = minutiae.get("positionsY").get(i).asInt();
            double direction = minutiae.get("directions").get(i).asDouble();
            g.setColor(directionColor);
            g.drawLine(x, y, x + (int) (10 * Math.cos(direction)), y + (int) (10 * Math.sin(direction)));
            g.setColor(minutiaeColor);
            g.drawRect(x - 2, y - 2, 4, 4);
        }
        return biometric;
    }

    public static int getMajorVersion() throws GrFingerJavaException {
        // The version is fixed at 1.0 here, whereas the SDK reports the version of its loaded
        // library.
        return 1;
    }

    public static int getMinorVersion() throws GrFingerJavaException {
        return 0;
    }

    /**
     * O substituto não lê licença: informa o tipo de verificação (2), não o de identificação (1).
     */
    public static int getLicenseType() throws GrFingerJavaException {
        return 2;
    }
}
