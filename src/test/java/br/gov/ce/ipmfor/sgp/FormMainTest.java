/*
 * The tests run FormMain and Util together as the page would, through init() and destroy(),
 * against the stubbed SDK. The sensor is a folder of generated PNG fingers named by the
 * fingerprint.sensor system property. The page is System.out, where the JSObject stub prints each
 * JavaScript call as name(argument). Results are read back from the log text area, the image label
 * and the captured output, and each test that changes the process-wide properties or System.out
 * restores them in a finally block.
 */
package br.gov.ce.ipmfor.sgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.griaule.grfingerjava.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintTemplate;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Testes da applet: FormMain e Util unidos como na página.
 */
public class FormMainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Desenha uma digital: sulcos em seno da distância ao centro, com voltas de atan2 que geram
     * minúcias.
     */
    private static BufferedImage finger(double shift) {
        // Rings come from the distance to the centre divided by 1.6, so one ridge period is
        // 2π·1.6, about 10 pixels. Each of eight points at y = 40·i adds (odd i) or subtracts
        // (even i) the angle around it, which twists the rings there. Point i sits at x = 150 +
        // shift·30·sin(2.4·i); for i = 1 and shift 1 that is about 170, so finger(1) and finger(2)
        // differ.
        BufferedImage image = new BufferedImage(300, 360, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 360; y++) {
            for (int x = 0; x < 300; x++) {
                double phase = Math.hypot(x - 150, y - 180) / 1.6;
                for (int i = 1; i <= 8; i++) {
                    phase += (i % 2 * 2 - 1)
                            * Math.atan2(y - 40 * i, x - 150 - shift * 30 * Math.sin(i * 2.4));
                }
                image.getRaster().setSample(x, y, 0, Math.sin(phase) > 0 ? 40 : 220);
            }
        }
        return image;
    }

    /**
     * init() lays out the widgets and creates the Util, but the applet is never put in a window,
     * so the tests read its fields directly.
     */
    private static FormMain start() {
        FormMain form = new FormMain();
        form.init();
        return form;
    }

    /**
     * The -1 limit keeps trailing empty strings, so a match at the very end still counts: "a x b
     * x" split on "x" gives three pieces, hence 2, and quote makes the part literal.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void capturesEachImageAndSendsItsTemplateToThePage() throws Exception {
        // The stub sorts the folder's files by name, so 1.png is touched first, then 2.png, and
        // then the sensor unplugs.
        File sensor = this.folder.newFolder("sensor");
        ImageIO.write(finger(1), "png", new File(sensor, "1.png"));
        ImageIO.write(finger(2), "png", new File(sensor, "2.png"));
        PrintStream out = System.out;
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        System.setOut(new PrintStream(page, true));
        // The stub reads this property in initializeCapture and names the sensor after the folder,
        // which is why the log says "Sensor sensor".
        System.setProperty("fingerprint.sensor", sensor.getPath());
        FormMain form;
        try {
            form = start();
            // The stub waits one second before each touch, so two images take about two seconds,
            // and polling up to 100 times at 100 ms allows ten seconds for the unplug line.
            for (int i = 0; i < 100 && !form.log.getText().contains("desconectado"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(out);
            System.clearProperty("fingerprint.sensor");
        }
        String log = form.log.getText();
        assertTrue(log.contains("*** Fingerprint SDK iniciado com sucesso ***"));
        assertTrue(log.contains("Sensor sensor foi conectado."));
        assertEquals(2, count(log, "sensor: Sensor pronto para captura!"));
        assertEquals(2, count(log, "sensor: Imagem da digital capturada com sucesso!"));
        assertEquals(2, count(log, "Template extraído com sucesso! (Qualidade"));
        assertEquals(2, count(log, "sensor: Aguardando próxima captura"));
        assertTrue(log.contains("Sensor sensor foi desconectado."));
        String[] calls = page.toString().trim().split("\n");
        assertEquals(2, calls.length);
        for (String call : calls) {
            assertTrue(call, call.startsWith("fingerprint(") && call.endsWith(")"));
            // Index 12 is the length of "fingerprint(", so the substring is the Base64 argument,
            // and rebuilding a SourceAFIS template from the decoded bytes checks that a template
            // was sent.
            new FingerprintTemplate(Base64.getDecoder().decode(call.substring(12, call.length() - 1)));
        }
        assertNotNull(form.image.getIcon());
    }

    @Test
    public void extractBeforeAnyCaptureLogsTheError() {
        FormMain form = start();
        // No sensor property is set here, so no image has been acquired and the stub's extract
        // receives none and throws.
        form.util.extract();
        assertTrue(form.log.getText().contains("Erro ao tentar extrair o template da imagem."));
    }

    @Test
    public void parametersAreReadBackAndNegativeOnesRefused() {
        FormMain form = start();
        form.util.setParameters(10, 20, 30, 40);
        assertEquals(10, form.util.getIdentifyThreshold());
        assertEquals(20, form.util.getIdentifyRotationTolerance());
        assertEquals(30, form.util.getVerifyThreshold());
        assertEquals(40, form.util.getVerifyRotationTolerance());
        form.util.setParameters(-1, 20, 30, 40);
        assertTrue(form.log.getText().contains("Erro ao configurar os parâmetros do sensor!"));
    }

    @Test
    public void biometricImageShowsTheMinutiaeInTheColourSet() {
        FormMain form = start();
        form.util.setBiometricDisplayColors(Color.MAGENTA, Color.BLACK, Color.BLACK, Color.BLACK,
                Color.CYAN, Color.BLACK);
        // This is called directly on the test thread, without a sensor, and the source image is
        // only gray, so any magenta pixel must come from a drawn minutia.
        form.util.onImageAcquired("sensor", new FingerprintImage(finger(1)));
        BufferedImage shown = (BufferedImage) ((ImageIcon) form.image.getIcon()).getImage();
        int magenta = 0;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                magenta += shown.getRGB(x, y) == Color.MAGENTA.getRGB() ? 1 : 0;
            }
        }
        assertTrue(magenta > 0);
    }

    @Test
    public void logsTheSdkVersionAndLicenceType() {
        assertTrue(start().log.getText()
                .contains("Versão do Fingerprint SDK 1.0\nTipo de licensa é 'Verificação'."));
    }

    @Test
    public void installsTheLibrariesOnWindowsOnly() throws Exception {
        File zip = this.folder.newFile("libs.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lib/sdk.dll"));
            out.write(new byte[] { 1, 2, 3 });
        }
        File dir = new File(this.folder.getRoot(), "bio-identify");
        AppletInstaller.install(dir, zip.toURI().toURL());
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dir, "lib/sdk.dll").toPath()));

        FormMain form = start();
        String name = System.getProperty("os.name");
        String arch = System.getProperty("os.arch");
        try {
            // getOS reads these properties on every call, so faking them selects each branch: a
            // non-Windows name gives 2, Windows with x86 gives 0 and Windows with amd64 gives 1.
            System.setProperty("os.name", "Linux");
            assertEquals(2, AppletInstaller.getOS());
            System.setProperty("os.name", "Windows 10");
            System.setProperty("os.arch", "x86");
            assertEquals(0, AppletInstaller.getOS());
            System.setProperty("os.arch", "amd64");
            assertEquals(1, AppletInstaller.getOS());
            // This Util is built while the properties claim 64-bit Windows, and the assertion
            // below expects it to log that the libraries were not found.
            new Util(form);
        } finally {
            System.setProperty("os.name", name);
            System.setProperty("os.arch", arch);
        }
        assertTrue(form.log.getText().contains("Erro ao encontrar as bibliotecas do Fingerprint SDK"));
        assertFalse(new File("C:/Temp/bio-identify").exists());
    }

    @Test
    public void destroyFinalizesTheSdk() {
        FormMain form = start();
        form.destroy();
        assertTrue(form.log.getText().contains("** Fingerpritn SDK finalizado com sucesso ***"));
    }
}
