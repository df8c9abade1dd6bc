package br.gov.ce.ipmfor.sgp;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Classe que instala as bibliotecas nativas do Fingerprint SDK na máquina do usuário.
 */
public class AppletInstaller {

    /**
     * Retorna o código do sistema operacional.
     * 
     * @return 0 para Windows com Java 32 bits, 1 para Windows com Java 64 bits e 2 para os demais
     */
    public static int getOS() {
        // Any os.name that does not start with "Windows" gives 2, whatever the architecture.
        if (!System.getProperty("os.name").startsWith("Windows")) {
            return 2;
        }
        // This is the bitness of the running Java, not of the machine. A 32-bit Java on 64-bit
        // Windows reports x86 and gets 0, while amd64 gets 1.
        return System.getProperty("os.arch").contains("64") ? 1 : 0;
    }

    /**
     * Descompacta o arquivo zip com as bibliotecas no diretório informado.
     * 
     * @param dir Diretório de destino, criado se não existir
     * @param zip Endereço do arquivo zip
     * @throws IOException Se o arquivo zip não puder ser lido ou descompactado
     */
    public static void install(File dir, URL zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(zip.openStream())) {
            // This runs only after the zip has opened, so an unreadable zip leaves no directory
            // behind.
            dir.mkdirs();
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // This is needed because an entry such as lib/sdk.dll can come without a
                    // directory entry for lib.
                    file.getParentFile().mkdirs();
                    // This copies only the current entry, because the stream stops at its end.
                    // Existing files are overwritten.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
