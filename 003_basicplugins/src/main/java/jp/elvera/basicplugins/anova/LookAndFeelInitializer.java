/*
 * Prepares Swing for running the tree clustering plugin on its own. It sets the system look and
 * feel, gives every font in the UI defaults the menu font's family, and then builds and shows a
 * TreeClusteringPlugin.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;

import jp.elvera.framework.plugin.IActionPlugin;

/** Look and Feel の初期化を行う処理 */
final class LookAndFeelInitializer implements Runnable {

    @Override
    public void run() {
        try {
            UIManager.getInstalledLookAndFeels();

            // 環境に合った Look and Feel に
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (final Exception ex) {
            // A failure only prints the trace and leaves the current look and feel in place.
            ex.printStackTrace();
        }
        // フォントの取得
        final Font mimumFont = UIManager.getFont("Menu.font");
        // UIManagerのデフォルトで設定されているキーの取得
        final Enumeration<Object> keys = UIManager.getDefaults().keys();
        // すべてのUIデフォルトキーをなめる
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            final Object value = UIManager.get(key);
            // 既に設定されているフォントのスタイルとサイズは引き継ぎ、ファミリはメニューのフォントのものを使う
            if (value instanceof Font) {
                final Font newFont = (Font) value;
                // Only the family changes: a bold 12 pt entry becomes a bold 12 pt font of the
                // menu's family.
                UIManager.put(key, new Font(mimumFont.getName(), newFont.getStyle(), newFont.getSize()));
            }
        }
        // UIを生成し、可視化する
        final IActionPlugin plugin = new TreeClusteringPlugin();
        // execute ignores its argument.
        plugin.execute(null);
    }
}
