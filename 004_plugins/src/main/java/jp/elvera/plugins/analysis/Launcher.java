/*
 * Sets the system look and feel and one font family for every Swing default, then builds the
 * filter window with its icon, calls execute with null and shows the frame.
 */
package jp.elvera.plugins.analysis;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * 遺伝子座間取捨フィルタを起動するための実行クラス
 */
final class Launcher implements Runnable {
    @Override
    public void run() {
        // LookAndFeelを設定する
        try {
            UIManager.getInstalledLookAndFeels();
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // フォントを設定する
        Font defaultFont = UIManager.getFont("Menu.font");
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof Font) {
                Font currentFont = (Font) value;
                UIManager.put(key, new Font(defaultFont.getName(), currentFont
                        .getStyle(), currentFont.getSize()));
            }
        }
        
        // アイコンを読み込む
        ImageIcon icon = new ImageIcon(GenomicLocationFilter.class.getClassLoader().getResource("icons/a.png"));

        // 遺伝子座取捨フィルタを起動する。
        final GenomicLocationFilter filter = new GenomicLocationFilter(icon);
        // The frame is shown only after execute returns.
        filter.execute(null);
        filter.frame.setVisible(true);
    }
}
