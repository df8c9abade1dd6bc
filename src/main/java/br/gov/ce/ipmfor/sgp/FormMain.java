package br.gov.ce.ipmfor.sgp;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

/**
 * Tela principal da applet: mostra a última imagem da digital e, abaixo dela, o log.
 */
public class FormMain extends JApplet {

    /**
     * Última imagem exibida.
     */
    JLabel image;

    /**
     * Log das operações.
     */
    JTextArea log;

    /**
     * Chamadas para o Fingerprint SDK.
     */
    Util util;

    /**
     * Monta a tela e inicia o Fingerprint SDK.
     */
    @Override
    public void init() {
        this.image = new JLabel();
        this.log = new JTextArea(12, 50);
        this.log.setEditable(false);
        // Util escreve no log pelas threads do sensor: o log acompanha a última linha assim mesmo.
        ((DefaultCaret) this.log.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        this.getContentPane().add(this.image, BorderLayout.CENTER);
        this.getContentPane().add(new JScrollPane(this.log), BorderLayout.SOUTH);
        // Util is created only after the log exists, because its constructor can already write
        // errors to the log.
        this.util = new Util(this);
        // A null version is not logged, so only a known version reaches the log.
        String version = this.util.getFingerprintSDKVersion();
        if (version != null) {
            this.writeLog(version);
        }
    }

    /**
     * Finaliza o Fingerprint SDK.
     */
    @Override
    public void destroy() {
        // This is only valid after init(), which creates util. Without init() it throws
        // NullPointerException.
        this.util.destroy();
    }

    /**
     * Escreve o texto como uma linha do log.
     * 
     * @param text Texto a escrever
     */
    public void writeLog(String text) {
        this.log.append(text + "\n");
    }

    /**
     * Exibe a imagem na tela.
     * 
     * @param img Imagem a exibir
     */
    public void showImage(BufferedImage img) {
        // Each call replaces the previous icon, so only the last image is shown.
        this.image.setIcon(new ImageIcon(img));
    }
}
