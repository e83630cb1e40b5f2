/*
 * An editor pane that switches between a read-only HTML view, where URLs in its text become links
 * and line breaks become br tags, and an editable plain-text view. setText keeps the raw text in
 * sourceText and, only while the content type is HTML, escapes it, links its URLs and wraps it
 * before display. getText always returns that raw text, which is how setViewMode carries content
 * between the views. A click outside a link while editable switches to text mode, and
 * setEditable(false) switches back. Activated links open in the desktop browser when supported.
 */
package jp.elvera.ui.component;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class HyperLinkPane extends JEditorPane {

	/********
	 * 'http' 'https' 'ftp' 'file' のスキームのみ対応
	 ******/

	//setTextで渡された文字列のプロトコルをデフォルトスキームから抽出
	private static final String defaultScheme = "http://|https://|ftp://|file://";

	//プロトコルとドメイン名の置き換え用パラメータ
	private static final String replaceRegrep = "(" + defaultScheme + "){1}[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]+";
	private static final Pattern convURLLinkPtn = Pattern.compile(replaceRegrep, Pattern.CASE_INSENSITIVE);

	//改行コードの置き換え用パラメータ
	private static final String brRegrep = "\n";
	private static final Pattern convBRPtn = Pattern.compile(brRegrep, Pattern.CASE_INSENSITIVE);

	//メンバ変数の定義
	private String sourceText = ""; //元のテキストを保存
	/**
	 * Set by HyperlinkHandler and read by MouseHandler, so a click on a link does not also switch
	 * to edit mode.
	 */
	private boolean overHREF = false; //マウスの状態を保存
	private boolean isEditable = true; //編集可能フラグを保存
	/**
	 * Starts at -1 so that the constructor's first setViewMode(HTML_MODE) passes the mode check
	 * and runs the switch.
	 */
	private int viewMode = -1; //表示/編集モードの保存

	//プロパティ
	//表示モードの定数定義
	public static final int HTML_MODE = 0;
	public static final int TEXT_MODE = 1;

	public HyperLinkPane() {
		super();

		//初期表示をHTML表示モードに設定
		setViewMode(HTML_MODE);

		//フォントデータを抽出して適用
		initFont();

		//リスナーの登録
		this.addHyperlinkListener(new HyperlinkHandler());
		this.addMouseListener(new MouseHandler());
	}

	//表示/編集モードの切り替え処理
	public void setViewMode(final int mode) {
		// An unknown mode returns before viewMode is updated, so nothing changes.
		switch (mode) {
		case HTML_MODE:
			if (viewMode != HTML_MODE) {
				//テキストファイルモードからHTML表示に変更
				//事前に保持しているテキストをHTMLに変換して保持
				String newText = super.getText();

				//HTMLビューに変更
				setContentType("text/html");
				// The overridden setText runs after the content type becomes text/html, so the
				// text gets linked and wrapped. super.getText() above picks up anything typed in
				// plain-text mode, and it becomes the new source.
				setText(newText);

				//編集不可に設定
				super.setEditable(false);
				setDragEnabled(false);
				getCaret().setVisible(false);
			}
			break;
		case TEXT_MODE:
			if (viewMode != TEXT_MODE) {
				//HTMLモードからテキストファイルモードに変更
				//事前に保持したテキストファイルを変換せずに読み込み

				String savedText = getText();
				//テキストビューに変更
				setContentType("text/plain");
				// getText() returns sourceText, so the user edits the raw text instead of the
				// generated markup.
				super.setText(savedText);

				//編集可に設定
				super.setEditable(true);
				setDragEnabled(true);
				getCaret().setVisible(true);
			}
			break;
		default:
			return;
		}
		viewMode = mode;
	}

	//EditableプロパティをsetEditableが呼ばれたタイミングで
	//HTML表示/テキストファイル表示 を切り替えるようにOverride
	@Override
	public void setEditable(boolean editable) {
		//編集不可の場合はHTML表示モードに切り替え、フラグを保存
		if (editable == false) {
			// Passing true does not enter text mode at once; it only lets a later click switch
			// modes.
			setViewMode(HTML_MODE);
		}
		isEditable = editable;
	}

	//取得するテキストは事前に保持したと元のテキストデータを戻す
	@Override
	public String getText() {
		// In text mode, typed changes are not returned here until the pane goes back to HTML mode,
		// because only that switch copies the document into sourceText.
		return sourceText;
	}

	//テキストを設定する場合は
	//まず外部からのテキストを抜き出し
	//URL対応スキームのリンク文字列を置きかえ
	//その後に改行記号を置き変えて<BR>タグに
	//本メソッドの引数textを保持して
	//スーパークラスのsetText()で表示するようにする
	@Override
	public void setText(String text) {
		String viewText;
		if (text != null && getContentType().equals("text/html")) {
			viewText = "<HTML><HEAD></HEAD><BODY>" + convURLLink(text) + "</BODY></HTML>";
			viewText = convBR(viewText);
		} else {
			viewText = text;
		}
		//　テキストを事前に保持
		sourceText = text;
		//　スーパークラスのメソッドで表示
		super.setText(viewText);
	}

	//正規表現で文字列を置き換え
	private String convURLLink(String text) {
		//文字列のリンクを<a href=～ 構文に置き変え
		final Matcher matcher = convURLLinkPtn.matcher(text);
		// The whole match serves as both the href and the link text. Other text is escaped.
		final StringBuilder sb = new StringBuilder();
		// Copies the escaped text between matches, then each match as a link, then the escaped
		// tail after the last match.
		int last = 0;
		while (matcher.find()) {
			sb.append(escapeHtml(text.substring(last, matcher.start())));
			final String url = escapeHtml(matcher.group());
			sb.append("<a href=\"").append(url).append("\">").append(url).append("</a>");
			last = matcher.end();
		}
		sb.append(escapeHtml(text.substring(last)));
		return sb.toString();
	}

	//HTMLの特殊文字をエスケープ
	private static String escapeHtml(String s) {
		// The ampersand is replaced first so that entities made by the later replacements are not
		// escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	//<BR>タグに置き換え
	private String convBR(String text) {
		if (convBRPtn == null)
			return text;

		final Matcher matcher = convBRPtn.matcher(text);
		return matcher.replaceAll("\n<br>");
	}

	//フォントの設定
	private void initFont() {
		// The cast holds because the constructor switched to text/html before calling this. The
		// first body rule found, searching the style sheets from last to first, gets the
		// component's font family and size.
		final HTMLDocument doc = (HTMLDocument) getDocument();
		final StyleSheet styleSheet = doc.getStyleSheet();
		final StyleSheet[] styleSheets = styleSheet.getStyleSheets();
		for (int i =styleSheets.length - 1; i >= 0 ; --i) {
			final Style body = styleSheets[i].getStyle("body");
			if (body != null) {
				final Font font = getFont();
				StyleConstants.setFontFamily(body, font.getFamily());
				StyleConstants.setFontSize(body, font.getSize());
				break;
			}
		}
	}

	// HTML内のハイパーリンクを検出して起動させるためのリスナー(内部クラス)
	private class HyperlinkHandler implements HyperlinkListener {

		@Override
		public void hyperlinkUpdate(final HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
				overHREF = true;
			} else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
				overHREF = false;
			} else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				//リンクが押された場合の処理

				//Desktopが使えなければ処理しない
				if (!Desktop.isDesktopSupported()) {
					// Without Desktop support, link clicks are silently ignored.
					return;
				}

				//リンクのURIをブラウザから開く
				//失敗した場合はスタックトレースを出力
				try {
					// Browse failures and bad URIs are only printed.
					Desktop.getDesktop().browse(e.getURL().toURI());
				} catch (final IOException ioe) {
					ioe.printStackTrace();
				} catch (final URISyntaxException use) {
					use.printStackTrace();
				}
			}
		}
	}

	// HTML表示領域でマウスの動作を検出して編集モードにするかどうか判定するためのリスナー(内部クラス)
	private class MouseHandler implements MouseListener {

		@Override
		public void mouseClicked(final MouseEvent e) {
			//ハイパーリンクのない領域をクリックすると編集モードに変更
			if (!overHREF & isEditable) {
				// In text mode this call does nothing, because setViewMode skips a mode that is
				// already active.
				setViewMode(TEXT_MODE);
			}
		}

		@Override
		public void mouseEntered(final MouseEvent e) {
			//処理なし
		}

		@Override
		public void mouseExited(final MouseEvent e) {
			//処理なし
		}

		@Override
		public void mousePressed(final MouseEvent e) {
			//処理なし
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			//処理なし
		}
	}

	//テスト用
	public static void main(String[] args) {
		// Builds the demo frame on the event thread.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				final JFrame frame = new JFrame();
				frame.setLayout(new BorderLayout());

				final HyperLinkPane pane = new HyperLinkPane();

				//URLがリンクに置き換えられるテキスト
				pane.setText("Visit our website\n"
						+ "https://www.platform-vendor.example\n"
						+ "And buy license from https://www.platform-vendor.example You can find a license list.\n"
						+ "Local file path is also available file://C:/temp \n"
						+ "URL以外なら日本語の文字列も扱えます。");

				frame.add(pane, BorderLayout.NORTH);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

}
