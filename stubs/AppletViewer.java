import br.gov.ce.ipmfor.sgp.FormMain;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Faz o papel do navegador que continha a applet: põe a FormMain numa janela, chama init() e start(),
 * e stop() e destroy() quando a janela é fechada.
 */
public class AppletViewer {

    public static void main(String[] args) {
        FormMain applet = new FormMain();
        JFrame frame = new JFrame("Fingerprint SDK");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
            }
        });
        frame.add(applet);
        applet.init();
        applet.start();
        frame.setSize(600, 700);
        frame.setVisible(true);
    }
}
