/*
 * Builds a popup menu with one item per saved web search entry, followed by a separator and an
 * Edit web search item. Choosing an entry fills in its URL template for the given measurement ID
 * through the manager and opens the result in the desktop browser. The entries are read once, in
 * the constructor, so saved edits appear only in menus built afterwards.
 */
package jp.elvera.ui.analysis;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * リンク検索ポップアップメニュー
 *
 */
public class WebSearchMenu extends JPopupMenu {
    private final IWebSearchManager manager;
    private final String measurementID;

    public WebSearchMenu(IWebSearchManager manager, String measurementID) {
        this.manager = manager;
        this.measurementID = measurementID;

        // The separator and the edit item are added first; addSearchURL then inserts each entry
        // above them.
        this.addSeparator();

        JMenuItem item;
        // 編集項目
        item = new JMenuItem("Edit web search");
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showEditDialog();
            }
        });
        add(item);


        // ListからPopUpMenuに登録
        List<WebSearchProperty> searchList = manager.getSearchList(manager.getSearchFile());
        // Entries keep their file order because each insert lands directly before the separator.
        for (WebSearchProperty property : searchList) {
            addSearchURL(property);
        }
    }

    /**
     * メニューを追加
     *
     * @param property 検索URL情報
     */
    private void addSearchURL(final WebSearchProperty property) {
        JMenuItem item = new JMenuItem(property.getName());
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Nothing happens when the desktop API is unsupported. An empty URL and a
                // malformed URI both end in the same error message, which shows the URL.
                String searchUrl = manager.replaceColumnField(property.getURL(), measurementID);
                if (Desktop.isDesktopSupported()) {
                    try {
                        if (searchUrl.equals("")) {
                            throw new IOException("Search URL is not set yet.");
                        }
                        Desktop.getDesktop().browse(new URI(searchUrl));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(null, "Failed to launch browser. Please check search url:\n" + searchUrl);
                    }
                }
            }
        });

        // 追加箇所を定義
        // 初期状態は追加するセパレータのインデックス
        int index = getComponentCount() - 2;
        // セパレータがない時は0を設定
        if (index < 0) {
            index = 0;
        }
        // Inserts at the separator's index: with only the separator and the edit item, a count of
        // 2 gives 0; after one entry, a count of 3 gives 1, so later entries go below earlier
        // ones.
        insert(item, index);
    }

    /**
     * ウェブ検索の入力ダイアログを表示します。
     */
    private void showEditDialog() {
        // Opens a new edit window each time, at its default size. Saving there does not rebuild
        // this menu.
        WebSearchEditWindow frame = new WebSearchEditWindow(manager);
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        frame.setPreferredSize(new Dimension(frame.DEFAULT_WIDTH, frame.DEFAULT_HEIGHT));
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
