package unnamed;

import static unnamed.Logging.LOG;

import com.sun.javafx.webkit.WebConsoleListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JFrame;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Представление, помещаемое на JFrame.
 */
public class WebPageView extends Region {
    private static boolean loaded;

    private static String language;

    private final WebView webView = new WebView();
    private final WebEngine webEngine = webView.getEngine();
    private static final Path pagePath;
    private FeedbackUploader bridge;
    private static final String[] strings;

    static {
        // Два закодированных блока записей, перед каждой записью стоит её длина; у каждого блока свой ключ
        String[] decoded = new String[75];
        int count = 0;
        String block = "";
        int blockLength = "".length();
        char partLength = '\u000f';
        int key = 48;
        int position = -1;
        if (block.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = block.substring(position, position + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 113;
                        break;
                    case 1:
                        mask = 15;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < blockLength) {
                partLength = block.charAt(position);
            } else if (key == 48) {
                block = "";
                blockLength = "".length();
                partLength = ' ';
                key = 82;
                position = -1;
            } else {
                break;
            }
        }
        strings = decoded;
        pagePath = Paths.get(strings[67], strings[50], strings[55], strings[13]);
    }

    public WebPageView() {
        LOG.info(strings[60], pagePath);

        // Загрузка страницы проверяется на предмет событий и если это нужная страница, настраивается проброс объекта java в js контекст
        webEngine.getLoadWorker().stateProperty().addListener((obs, oldVal, newVal) -> {
            if (!Boolean.valueOf(new File(webEngine.getLocation()).getName().equals(pagePath.getFileName().toString())))
                return;

            if (Worker.State.SUCCEEDED == newVal) {
                LOG.info(strings[0]);

                JSObject window = (JSObject) webEngine.executeScript(strings[25]);
                JSObject f = (JSObject) webEngine.executeScript(strings[12]);
                try {
                    LOG.info(strings[44]);

                    getPageParams().entrySet()
                            .forEach(entry -> f.call(strings[43], entry.getKey(), entry.getValue()));

                    f.call(strings[61],
                            strings[27],
                            new String[]{Messages.getString(strings[36]), Messages.getString(strings[14])},
                            1);

                    f.call(strings[59],
                            strings[56],
                            new String[]{Messages.getString(strings[68]), Messages.getString(strings[49]), Messages.getString(strings[8]), Messages.getString(strings[37])},
                            2);

                    bridge = new FeedbackUploader();
                    window.setMember(strings[4], bridge);
                    loaded = true;
                } catch (IOException | JSException err) {
                    LOG.error(err.getMessage());
                }
            }
        });

        // Обработка ошибок встроенного js
        WebConsoleListener.setDefaultListener((view, message, lineNumber, sourceId) -> {
            LOG.info(strings[40],
                    sourceId.replaceFirst(strings[20], ""),
                    lineNumber,
                    message);
        });

        // Путь к файлу преобразуется в url и загружается движком вебстраницы
        webEngine.load(toFileUri(pagePath.toString()));

        // Инфо
        LOG.info(strings[18], webEngine.getUserAgent());
        LOG.info(strings[16], com.sun.javafx.runtime.VersionInfo.getVersion());
        LOG.info(strings[33], com.sun.javafx.runtime.VersionInfo.getRuntimeVersion());


        // В лейбаут контейнера добавляется элемент представления страницы
        getChildren().add(webView);
    }

    private static String toFileUri(String path) {
        return Paths.get(PathResolver.getInstance().getInstallDir()).resolve(path).toUri().toString();
    }

    protected void layoutChildren() {
        double w = getWidth();
        double h = getHeight();
        layoutInArea(webView, 0, 0, w, h, 0, HPos.CENTER, VPos.CENTER);
    }

    protected double computePrefWidth(double height) {
        return 750;
    }

    protected double computePrefHeight(double width) {
        return 500;
    }

    private HashMap<String, String> getPageParams() throws IOException {
        String version = Application.getInstance().getModel().getVersion();
        String description = PathResolver.getInstance().getSystemDescription();
        String installDir = PathResolver.getInstance().getInstallDir();

        HashMap<String, String> params = new HashMap<>();
        params.put(strings[32], version);
        params.put(strings[5], description);
        params.put(strings[24], Messages.getString(strings[3]));
        params.put(strings[9], Messages.getString(strings[28]));
        params.put(strings[35], Messages.getString(strings[58]));
        params.put(strings[6], Messages.getString(strings[30]));
        params.put(strings[10], installDir);
        params.put(strings[39], Messages.getString(strings[26]));
        params.put(strings[1], Messages.getString(strings[74]));
        params.put(strings[71], Messages.getString(strings[63]));
        params.put(strings[15], Messages.getString(strings[31]));
        params.put(strings[62], Messages.getString(strings[19]));
        params.put(strings[46], Messages.getString(strings[23]));
        params.put(strings[7], Messages.getString(strings[47]));
        params.put(strings[11], Messages.getString(strings[72]));
        params.put(strings[54], Messages.getString(strings[52]));
        params.put(strings[69], Messages.getString(strings[64]));
        params.put(strings[65], Messages.getString(strings[42]));
        params.put(strings[34], Messages.getString(strings[17]));
        params.put(strings[51], Messages.getString(strings[22]));
        params.put(strings[21], Messages.getString(strings[57]));
        params.put(strings[38], Messages.getString(strings[66]));
        params.put(strings[53], Messages.getString(strings[48]));
        params.put(strings[2], Messages.getString(strings[29]));
        return params;
    }

    public static void applyLanguage() {
        // changing locale language
        String lang = Messages.getLocale().getLanguage();
        Config.load(Config.getFile(strings[73] + lang + strings[45], true));
    }

    public static void closeWindow() {
        MainWindowListener.getInstance().windowClosing(null);
    }

    public static void showWindow() {
        JFrame frame = MainWindowListener.show();
        frame.setLocationRelativeTo(AppContext2.getInstance().getMainComponent());
        LOG.info(strings[41]);

        // jfx panel is a placeholder for components
        JFXPanel panel = new JFXPanel();

        // add created panel to frame
        frame.add(panel);

        //Javafx stuff must be started at javafx thread
        Platform.runLater(() -> {
            LOG.info(strings[70]);
            WebPageView view = new WebPageView();
            panel.setScene(new Scene(view, 750, 500));
        });

        Platform.setImplicitExit(false);
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
