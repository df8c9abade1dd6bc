package netscape.javascript;

import java.applet.Applet;

/**
 * Substituto da página do navegador que contém a applet. Cada chamada de uma função da página é
 * escrita na saída padrão como nome(argumento).
 */
public class JSObject {

    /**
     * Retorna a janela da página que contém a applet.
     * 
     * @param applet Applet da página
     * @return Janela da página
     */
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    /**
     * Chama uma função JavaScript da página.
     * 
     * @param name Nome da função
     * @param args Argumentos da função
     * @return Sempre null, a página não devolve valores
     */
    public Object call(String name, Object[] args) {
        // Unlike the browser's JSObject, the function is not run in a page. The call is only
        // printed, and the result is always null.
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        System.out.println(call.append(')'));
        return null;
    }
}
