package br.gov.ce.ipmfor.sgp;

import com.griaule.grfingerjava.FingerprintImage;
import com.griaule.grfingerjava.GrFingerJava;
import com.griaule.grfingerjava.GrFingerJavaException;
import com.griaule.grfingerjava.IFingerEventListener;
import com.griaule.grfingerjava.IImageEventListener;
import com.griaule.grfingerjava.IStatusEventListener;
import com.griaule.grfingerjava.MatchingContext;
import com.griaule.grfingerjava.Template;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

import netscape.javascript.JSObject;

import sun.misc.BASE64Encoder;

/**
 * Classe que encapsula as chamadas para o Fingerprint SDK.
 * 
 */
public class Util implements IStatusEventListener, IImageEventListener, IFingerEventListener {

    /**
     * Contexto nativo com as configurações.
     */
    private MatchingContext fingerprintSDK;

    /**
     * Interface com o usuário.
     */
    private FormMain ui;

    /**
     * Última imagem da digital capturada.
     */
    private FingerprintImage fingerprint;

    /**
     * Último template extraído.
     */
    private Template template;

    private boolean autoExtract;
    
    private Logger log;

    /**
     * Construtor da classe.
     * 
     * @param ui Referência da tela principal da applet
     */
    public Util(FormMain ui) {
        // Only SecurityException is handled here. SDK and I/O failures are caught and logged
        // inside initFingerprintSDK, so construction still completes with fingerprintSDK possibly
        // left null.
        try {
            this.ui = ui;
            // The logger is named after the simple class name, "Util", not the fully qualified
            // name.
            this.log = Logger.getLogger(getClass().getSimpleName());
            this.autoExtract = true;
            initFingerprintSDK();
        } catch (SecurityException e) {
            this.writeLog("Erro de segurança!");
            this.log.severe(e.getMessage());
        }
    }

    /**
     * Configura os arquivos nativos do Fingerprint SDK e inicia o processo de captura das digitais.
     */
    public void initFingerprintSDK() {
        try {
            int os = AppletInstaller.getOS();
            File dir = new File("C:/Temp/bio-identify");

            // Libraries are unpacked only when the directory does not exist yet. A partial or
            // stale directory is reused as is. An OS code other than 0 or 1 installs nothing, but
            // the directory is still handed to the SDK below.
            if (!dir.exists()) {
                if (os == 0) {
                    AppletInstaller.install(dir, new URL("file:/C:/Fingerprint_Win32_SDKLibs.zip"));
                } else if (os == 1) {
                    AppletInstaller.install(dir, new URL("file:/C:/Fingerprint_Win64_SDKLibs.zip"));
                }
            }
            // The native library and license directories must be set before the MatchingContext is
            // created and capture is initialized, since both load from them.
            GrFingerJava.setNativeLibrariesDirectory(dir);
            GrFingerJava.setLicenseDirectory(dir);
            this.fingerprintSDK = new MatchingContext();
            // Registers this object for sensor plug and unplug events. Capture on each sensor only
            // starts later, in onSensorPlug.
            GrFingerJava.initializeCapture(this);
            this.writeLog("*** Fingerprint SDK iniciado com sucesso ***\n");
        } catch (GrFingerJavaException e) {
            this.writeLog("Erro ao iniciar o Fingerpritn SDK");
            e.printStackTrace();
            this.log.severe(e.getMessage());
        } catch (UnsupportedOperationException e) {
            this.writeLog("Operação não suportada!");
            this.log.severe(e.getMessage());
        } catch (IOException e) {
            this.writeLog("Erro ao encontrar as bibliotecas do Fingerprint SDK");
            this.log.severe(e.getMessage());
            System.out.println(e.getMessage());
        }
    }

    /**
     * Libera os recursos nativos usados pelo Fingerprint Engine e o para a captura das digitais.
     */
    public void destroyFingerprintSDK() {
        try {
            // Stops capture for all sensors and releases the SDK's native resources. It is called
            // from destroy.
            GrFingerJava.finalizeCapture();
            this.writeLog("** Fingerpritn SDK finalizado com sucesso ***");
        } catch (GrFingerJavaException e) {
            this.writeLog("Erro ao finalizar o Fingerprint SDK.");
            this.log.severe(e.getMessage());
        }
    }

    /**
     * Método para liberar os recursos da classe.
     */
    public void destroy() {
        this.destroyFingerprintSDK();
    }

    /**
     * Notifica via interface gráfica que o sensor está pronto pra capturar.
     * 
     * <p>
     * Este método é invocado pelo Fingerprint SDK para indicar que o usuário pode tocar no sensor.
     * 
     * @param idSensor Numero do sensor conectado
     */
    @Override
    public void onFingerDown(String idSensor) {
        this.writeLog(idSensor + ": Sensor pronto para captura!");
    }

    /**
     * Notifica que o sensor está preparado para uma nova captura.
     * 
     * <p>
     * Este método é invocado pelo Fingerpritn SDK para avisar que você pode capturar outra digital.
     * 
     * @param idSensor Numero do sensor conectado
     */
    @Override
    public void onFingerUp(String idSensor) {
        this.writeLog(idSensor + ": Aguardando próxima captura\n");
    }

    /**
     * Notifica de uma digital foi capturada.
     * 
     * @param idSensor Numero do sensor conectado
     * @param fingerprint Imagem da digital do usuário
     */
    @Override
    public void onImageAcquired(String idSensor, FingerprintImage fingerprint) {
        this.writeLog(idSensor + ": Imagem da digital capturada com sucesso!");
        this.fingerprint = fingerprint;
        // The raw image is shown at once, before extraction, so the user sees the capture even if
        // extraction fails.
        this.ui.showImage(this.fingerprint);

        // autoExtract is set only in the constructor, always to true. Every captured image is
        // therefore extracted and sent at once.
        if (this.autoExtract) {
            this.extract();
        }
    }

    /**
     * Método chamado quando um sensor é conectado.
     * 
     * <p>
     * Quando um sensor é conectado é iniciado o processo para capturar as impressões na hora que
     * usuário colocar o dedo no sensor.
     * 
     * @param idSensor Número do sensor que foi conectado
     */
    @Override
    public void onSensorPlug(String idSensor) {
        try {
            this.writeLog("Sensor " + idSensor + " foi conectado.\n");
            // This object is passed as both the image listener and the finger listener. Acquired
            // images therefore reach onImageAcquired, and finger events reach onFingerDown and
            // onFingerUp.
            GrFingerJava.startCapture(idSensor, this, this);
        } catch (GrFingerJavaException e) {
            this.writeLog("Erro ao conectar o sensor!");
            this.log.severe(e.getMessage());
        }
    }

    /**
     * Método chamado quando um sensor é desconectado.
     * 
     * @param idSensor Número do sensor que foi desconectado
     */
    @Override
    public void onSensorUnplug(String idSensor) {
        try {
            this.writeLog("Sensor " + idSensor + " foi desconectado.\n");
            // Stops capture only for the sensor that was removed. Other sensors keep capturing.
            GrFingerJava.stopCapture(idSensor);
        } catch (GrFingerJavaException e) {
            this.writeLog("Erro ao desconectar o sensor!");
            this.log.severe(e.getMessage());
        }
    }

    /***
     * Configura as cores usadas para montar a imagem auxiliar usada para conferência dos templates.
     * 
     * @param minutiaeColor Cor usada para desenhar as minúcias
     * @param minutiaeMatchColor Cor usada para desenhar as minúcias que foram encontradas em uma identificação ou
     *        verificcação
     * @param segmentColor Cor usada para desenhar os segmentos (bordas da imagem)
     * @param segmentMatchColor Cor usada para desenhar os segmentos que foram encontrados em uma identificação ou
     *        verificcação
     * @param directionColor Cor usada para desenhar as direções (ângulo / caminho das linhas)
     * @param directionMatchColor Cor usada para desenhar as direções que foram encontradas em uma identificação ou
     *        verificação
     */
    public void setBiometricDisplayColors(Color minutiaeColor, Color minutiaeMatchColor,
            Color segmentColor, Color segmentMatchColor, Color directionColor,
            Color directionMatchColor) {
        try {
            // Failures while setting the colors are ignored, and the previous colors remain in
            // effect.
            GrFingerJava.setBiometricImageColors(minutiaeColor, minutiaeMatchColor, segmentColor,
                    segmentMatchColor, directionColor, directionMatchColor);
        } catch (GrFingerJavaException e) {
        }
    }

    /**
     * Retorna uma String com as informações da versão do Fingerprint SDK.
     * 
     * @return Versão do Fingerprint SDK e tipo de licença
     */
    public String getFingerprintSDKVersion() {
        try {
            return "Versão do Fingerprint SDK " + GrFingerJava.getMajorVersion() + "."
                    + GrFingerJava.getMinorVersion() + "\nTipo de licensa é '"
                    + (GrFingerJava.getLicenseType() == 1 ? "Identificação" : "Verificação") + "'.";
        } catch (GrFingerJavaException e) {
            // Returns null when the SDK cannot report its version, so callers must check before
            // displaying the result.
            return null;
        }
    }

    /**
     * Imagem da última digital extraida.
     * 
     * @return Imagem da digital tirada do usuário
     */
    public BufferedImage getFingerprint() {
        // The FingerprintImage is returned as a BufferedImage. It is null until the first image is
        // acquired.
        return this.fingerprint;
    }

    /**
     * Ajusta os parâmetros de configuração do Fingerprint SDK
     * 
     * @param identifyThreshold Limiar usado na identificação
     * @param identifyRotationTolerance Ângulo usado para identificar uma digital em qualquer angulação
     * @param verifyThreshold Limiar usado na verificação
     * @param verifyRotationTolorance Ângulo usado para verificar uma digital em qualquer angulação
     */
    public void setParameters(int identifyThreshold, int identifyRotationTolerance,
            int verifyThreshold, int verifyRotationTolorance) {
        try {
            // The four values are applied in order. If one setter fails, the values before it stay
            // applied and the rest are skipped.
            this.fingerprintSDK.setIdentificationThreshold(identifyThreshold);
            this.fingerprintSDK.setIdentificationRotationTolerance(identifyRotationTolerance);
            this.fingerprintSDK.setVerificationThreshold(verifyThreshold);
            this.fingerprintSDK.setVerificationRotationTolerance(verifyRotationTolorance);
        } catch (GrFingerJavaException e) {
            this.writeLog("Erro ao configurar os parâmetros do sensor!");
            this.log.severe(e.getMessage());
        }
    }

    /**
     * Returns 0 when the SDK call fails, so a failure cannot be told apart from a threshold of 0.
     */
    public int getVerifyThreshold() {
        try {
            return this.fingerprintSDK.getVerificationThreshold();
        } catch (GrFingerJavaException e) {
            return 0;
        }
    }

    /**
     * Returns 0 on SDK failure, the same as a real tolerance of 0.
     */
    public int getVerifyRotationTolerance() {
        try {
            return this.fingerprintSDK.getVerificationRotationTolerance();
        } catch (GrFingerJavaException e) {
            return 0;
        }
    }

    /**
     * Returns 0 on SDK failure, the same as a real threshold of 0.
     */
    public int getIdentifyThreshold() {
        try {
            return this.fingerprintSDK.getIdentificationThreshold();
        } catch (GrFingerJavaException e) {
            return 0;
        }
    }

    /**
     * Returns 0 on SDK failure, the same as a real tolerance of 0.
     */
    public int getIdentifyRotationTolerance() {
        try {
            return this.fingerprintSDK.getIdentificationRotationTolerance();
        } catch (GrFingerJavaException e) {
            return 0;
        }
    }

    /**
     * Extrai o template da última digital capturada, envia-o para a página e exibe a imagem biométrica.
     */
    public void extract() {
        try {
            // Works on the image stored by the last onImageAcquired call. It overwrites the
            // previous template, so sendEncodedTemplate and the biometric image below always use
            // this extraction.
            this.template = this.fingerprintSDK.extract(this.fingerprint);
            String msg = "Template extraído com sucesso! ";
            // Only quality codes 0, 1 and 2 get a label. Any other value leaves the message
            // without a quality suffix.
            switch (this.template.getQuality()) {
            case 0:
                msg += "(Qualidade Baixa)";
                break;
            case 1:
                msg += "(Qualidade Média)";
                break;
            case 2:
                msg += "(Qualidade Alta)";
                break;
            }
            this.writeLog(msg);
            // The template is sent to the page before the biometric image replaces the raw image
            // on screen. Both calls depend on this.template having just been set above.
            this.sendEncodedTemplate();
            this.ui.showImage(GrFingerJava.getBiometricImage(this.template, this.fingerprint));
        } catch (GrFingerJavaException e) {
            this.writeLog("Erro ao tentar extrair o template da imagem.");
            this.log.severe(e.getMessage());
        }
    }

    /**
     * Envia o template em Base64 para a função JavaScript "fingerprint" da página.
     */
    private void sendEncodedTemplate() {
        BASE64Encoder encoder = new BASE64Encoder();
        // The raw template bytes are Base64-encoded so they can cross into JavaScript as a plain
        // string.
        String encoded = encoder.encode(this.template.getData());
        // getWindow is given the UI object, so FormMain must be the applet embedded in the page.
        // The page must define a JavaScript function named "fingerprint" that takes one argument,
        // the Base64 string.
        JSObject window = JSObject.getWindow(ui);
        window.call("fingerprint", new Object[] { encoded });
    }

    /**
     * Every message goes both to the screen log and to the Java logger at INFO level.
     */
    private void writeLog(String text) {
        this.ui.writeLog(text);
        this.log.info(text);
    }
}
