package jp.elvera.ui;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.Subio;
import jp.elvera.ui.component.ComponentUtilities;

/**
 * Subioプラットフォームのアバウトダイアログ
 */
public class AboutDialog extends JDialog {

  /**
   * 商標記号文字列
   */
  private static final String TRADE_MARK = new String(Character.toChars(0x2122));

  /**
   * アバウトダイアログを表示する
   *
   * @param owner このダイアログのオーナーとするフレーム
   */
  public static void showDialog(Frame owner) {
    // Each call builds a new dialog, and DISPOSE_ON_CLOSE releases it when it is closed from the
    // window controls.
    JDialog dialog = new AboutDialog(owner);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setResizable(false);
    dialog.pack();
    // Passing null centres the dialog on the screen rather than on the owner.
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
  }

  /**
   * コンストラクタ
   *
   * @param owner 親フレーム
   */
  private AboutDialog(Frame owner) {
    // DOCUMENT_MODAL blocks input only to the owner's window hierarchy, not to other top-level
    // windows.
    super(owner,
        "About " + Subio.getName(),
        Dialog.ModalityType.DOCUMENT_MODAL);

    setContentPane(createPanel());

    // Key events reach this listener only while the dialog window itself has the focus.
    addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          setVisible(false);
          dispose();
        }
      }
    });
  }

  /**
   * インフォメーションパネルを組み立てる
   *
   * @return 組み立てたインフォメーションパネル
   */
  private JPanel createPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    // Only a 20-pixel bottom margin is set here; the labels' own borders supply the other spacing.
    panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

    // プラットフォームアイコン
    JLabel iconLabel = new JLabel(UIManager.getIcon("subio.aboutIcon") );
    // The icon comes from the UIManager defaults under this key; if there is none, the label stays
    // empty.
    panel.add(iconLabel);
    // Each child needs CENTER_ALIGNMENT for the Y_AXIS BoxLayout to centre it horizontally.
    iconLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);

    // プラットフォーム名
    JLabel nameLabel = new JLabel(Subio.getName());
    panel.add(nameLabel);
    nameLabel.setFont(nameLabel.getFont()
        .deriveFont(Font.BOLD));
    nameLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
    nameLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // バージョン
    JLabel versionLabel = new JLabel(String.format("ver. %1$s", Subio.getFullVersion()));
    panel.add(versionLabel);
    // Scales to 0.8 of the current size, so a 12-point font becomes 9.6 points.
    versionLabel.setFont(versionLabel.getFont()
        .deriveFont(versionLabel.getFont()
        .getSize() * 0.8f));
    versionLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
    versionLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 20, 10));

    // コピーライト
    JLabel tmAndCLabel1 = new JLabel(Subio.getCopyright() + " All rights reserved.");
    panel.add(tmAndCLabel1);
    tmAndCLabel1.setFont(tmAndCLabel1.getFont()
        .deriveFont(tmAndCLabel1.getFont()
        .getSize() * 0.8f));
    tmAndCLabel1.setAlignmentX(JLabel.CENTER_ALIGNMENT);

    return panel;
  }

  /**
   * テスト用メインメソッド.
   *
   * @param args 使わない
   */
  public static void main(String[] args) {
    // Swing components must be created on the event dispatch thread.
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        // Runs before any component is built, so that the components pick up the installed
        // defaults.
        ComponentUtilities.installDefaults();
        final JFrame frame = new JFrame("Subio Platform");
        JButton button = new JButton("Abount Subio Platform");
        frame.add(button);
        button.addActionListener(new ActionListener() {

          @Override
          public void actionPerformed(ActionEvent e) {
            AboutDialog.showDialog(frame);
          }
        });
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(800, 600);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
      }
    });
  }
}
