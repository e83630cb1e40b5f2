/*
 * Converts between XML text and a tree of RegionItemTreeNode objects, in both directions. On
 * reading, the string is parsed into a DOM Document with DOCTYPE declarations refused. Its element
 * children are then walked recursively under a new FOLDER node named "Region". On writing, an
 * empty document with a "region" root element is built, one element is appended per tree child
 * recursively, and the DOM is transformed back into text. The element name sets the node kind when
 * reading, and the node kind (plus the special folder name "Region") sets the element name when
 * writing. Parse and transform failures are printed and become null returns.
 */
package jp.elvera.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.model.RegionItemTreeNode.Kind;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.RegionItemTreeCellRenderer;
import jp.elvera.ui.component.ComponentUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * RegionItemをシリアライズ/デシリアライズするときに使われる
 */
public class RegionItemTreeSerializer {

    /** (REGIONのROOT)の要素名*/
    public static final String REGION_ELEMENT_NAME = "region";
    /** (ROOT直下のREGIONの)要素名*/
    public static final String REGION_ITEM_ELEMENT_NAME = "region-item";
    /** (ROOT直下のValueRegion)の要素名*/
    public static final String VALUED_REGION_ITEM_ELEMENT_NAME = "valued-region-item";
    /** フォルダの要素名*/
    public static final String FOLDER_ELEMENT_NAME = "folder";
    /** 名前属性*/
    private static final String NAME_ATTRIBUTE_NAME = "name";
    /** ID属性*/
    public static final String ID_ATTRIBUTE_NAME = "id";
    /** Region(Valued Region)の場所属性*/
    public static final String REF_ATTRIBUTE_NAME = "ref";

    /**
     * XML_VERSION and XML_STANDALONE are used only in the declaration written into the default and
     * empty documents built below.
     */
    private static final String XML_VERSION = "1.0";
    private static final String XML_STANDALONE = "no";
    
    /**
     * XMLの既定の文字コード。
     */
    public static final String XML_ENCODING = "UTF-8";

    /**
     * ドキュメントを解析し、その内容を表す<code>RegionTreeNode</code>であるROOTノードを返す。
     * デフォルトでは、文字コードをUTF-8として読み込む。
     * @param doc ドキュメント
     * @return ノード
     */
    public static RegionItemTreeNode deserialize(final String doc) {
        // Delegates with UTF-8 as the charset used to encode the string to bytes before parsing.
        return RegionItemTreeSerializer.deserialize(doc, RegionItemTreeSerializer.XML_ENCODING);
    }

    /**
     * ドキュメントを解析し、その内容を表す<code>RegionTreeNode</code>であるROOTノードを返す。
     * 指定された文字コードで読み込む。
     * @param doc ドキュメント
     * @param charsetName 文字セット名
     * @return ノード
     */
    public static RegionItemTreeNode deserialize(final String doc, final String charsetName) {
        // A null document means parsing failed inside stringToDocument, which has already printed
        // the error, so the caller gets null instead of a tree.
        Document xmlDoc = stringToDocument(doc, charsetName);

        if (xmlDoc == null) {
            return null;
        }

        // The returned root is a new FOLDER node; the XML root element itself becomes no node, and
        // only its descendants do.
        return documentToTree(xmlDoc);
    }

    /**
     * &lt;Region&gt;を根とするツリーをXML文書の形にシリアライズする。
     * @param root 根
     * @return XML文書
     */
    public static String serialize(final RegionItemTreeNode root) {
        // treeToDocument throws IllegalArgumentException for a root that is neither a FOLDER nor
        // parentless, and documentToString yields null if the transform fails.
        return documentToString(treeToDocument(root));
    }

    /**
     * デフォルトのツリー(Regionのみの木)を作成する。
     * @return RegionTreeRoot デフォルトのツリー
     */
    public static RegionItemTreeNode createDefaultTreeNode() {
        // Yields a "Region" folder with no children, because the default document's root element
        // is empty.
        return documentToTree(createDefaultDocument());
    }

    /**
     * デフォルトのドキュメントを作成する。
     * <pre>
     * <?xml version="1.0" encoding="UTF-8" standalone="no"?>
     * <region/>
     * </pre>
     * @return サンプルXML文書
     */
    public static Document createDefaultDocument() {

        // Positional arguments 1 to 4 fill in the version, encoding, standalone flag and root
        // element name, giving the same text that createEmptyDocument builds by concatenation.
        final String defaultXMLString = String.format(
            "<?xml version=\"%1$s\" encoding=\"%2$s\" standalone=\"%3$s\"?>"
                + "<%4$s/>", XML_VERSION, XML_ENCODING, XML_STANDALONE,
            REGION_ELEMENT_NAME);

        // Encoded with the same UTF-8 charset the declaration names, so the bytes and the
        // declaration agree.
        return stringToDocument(defaultXMLString, XML_ENCODING);
    }

    /**
     * ドキュメントを解析し、その内容を表す<code>RegionItemTreeNode</code>を返す。
     * 
     * @param doc ドキュメント
     * @return 木のノード
     */
    private static RegionItemTreeNode documentToTree(final Document doc) {
        Element root = doc.getDocumentElement();
        // The root node is built here rather than from the root element, so the root element's
        // name and attributes (such as a version attribute) are dropped on reading.
        RegionItemTreeNode regionRoot = new RegionItemTreeNode(Kind.FOLDER, "Region");
        // Fills regionRoot in place with one child per element child of the root, recursively.
        generateTreeNodeFromElement(root, regionRoot);
        return regionRoot;
    }

    /**
     * 木の元(Region)を表す{@link RegionItemTreeNode}を{@link Document}に変換する。
     * 
     * @param root 木
     * @return XML文書
     */
    private static Document treeToDocument(final RegionItemTreeNode root) {
        // Accepted inputs are FOLDER nodes or any node without a parent; a REGION or VALUED_REGION
        // node that sits inside a tree is rejected.
        if (root.getKind() != Kind.FOLDER && !root.isRoot()) {
            throw new IllegalArgumentException();
        }

        /* XML文書を新規作成 */
        Document newDoc = createEmptyDocument();

        /* ROOTからドキュメント構築 */
        generateElementFromTreeNode(root, newDoc.getDocumentElement());

        // The root node produces no element of its own and its name is not written; its children
        // become children of the fixed "region" element, mirroring documentToTree.
        return newDoc;
    }

    /**
     * XML文書をシリアライズして文字列に変換する。
     * @param doc XML文書
     * @return 文字列
     */
    public static String documentToString(final Document doc) {
        // A new factory and transformer are made on every call; the default transformer copies the
        // DOM unchanged into the writer.
        final TransformerFactory transFactory = TransformerFactory
            .newInstance();
        final StringWriter sw = new StringWriter();

        try {
            final Transformer transformer = transFactory.newTransformer();
            transformer.transform(new DOMSource(doc), new StreamResult(sw));
            // Returned before the finally block runs; closing a StringWriter does not affect the
            // string already taken from it.
            return sw.toString();

        } catch (TransformerConfigurationException e) {
            e.printStackTrace();

        } catch (TransformerException e) {
            e.printStackTrace();
        } finally {
            try {
                sw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after a caught transformer exception, so serialize then returns null too.
        return null;
    }

    /**
     * 文字列をXML文書に変換する。
     * @param doc 文字列
     * @param charsetName 文字セット名
     * @return XML文書
     */
    public static Document stringToDocument(final String doc, final String charsetName) {
        // A new factory is made per call, so the DOCTYPE feature set below applies only to this
        // parse.
        final DocumentBuilderFactory dbFactory = DocumentBuilderFactory
            .newInstance();
        DocumentBuilder db;

        try {
            // DOCTYPE宣言(外部エンティティ)を受け付けない
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // The feature has to be set before newDocumentBuilder, because the builder takes the
            // factory's settings when it is created.
            db = dbFactory.newDocumentBuilder();
            // The string is encoded with charsetName first. An unknown charset name raises
            // UnsupportedEncodingException, and a document that contains a DOCTYPE raises
            // SAXException; both end in the null return.
            return db.parse(new ByteArrayInputStream(doc.getBytes(charsetName)));

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null stands for any of the four caught failures, each already printed.
        return null;
    }

    /**
     * 空のXML文書を作成する。
     * <pre>
     * <?xml version="1.0" encoding="UTF-8" standalone="no"?>
     * <region/>
     * </pre>
     * @return 空のXML文書
     */
    private static Document createEmptyDocument() {

        // Same text as createDefaultDocument's formatted string, built here by concatenation.
        String emptyXMLString = "<?xml version=\"" + XML_VERSION
            + "\" encoding=\"" + XML_ENCODING + "\" standalone=\""
            + XML_STANDALONE + "\"?>" + "<" + REGION_ELEMENT_NAME + "/>";

        return stringToDocument(emptyXMLString, XML_ENCODING);
    }

    /**
     * For each element child of element, in document order, adds one node to parentNode and
     * recurses into it; text, comment and other non-element nodes are skipped. For example, a
     * folder element named "Quality Filter" holding a "region-item" with id "RG21" and name
     * "measurements1" gives a FOLDER "Quality Filter" with one REGION child "measurements1" whose
     * ID is "RG21".
     */
    private static void generateTreeNodeFromElement(final Element element,
        final RegionItemTreeNode parentNode) {

        final NodeList childNodes = element.getChildNodes();
        final int length = childNodes.getLength();

        for (int i = 0; i < length; i++) {

            final Node item = childNodes.item(i);
            final short nodeType = item.getNodeType();

            // Elementノードの処理
            if (nodeType == Node.ELEMENT_NODE) {
                
                final Element childElement = (Element) item;
                String type = item.getNodeName();

                // ID属性をIDとして設定する
                if(childElement.hasAttribute("id")){
                    // Marks the attribute as a DOM ID on the parsed document so that
                    // getElementById could find this element; it does not change what is read
                    // below.
                    childElement.setIdAttribute("id", true);
                }
                // getAttribute returns an empty string, not null, when the attribute is missing,
                // so folder elements get "" as ID and elements without a name get "" as name.
                String RegionID = childElement.getAttribute("id");
                String name = childElement.getAttribute("name");

                Kind kind;

                // 要素名によって種類を決める
                if (type.equals(RegionItemTreeSerializer.REGION_ITEM_ELEMENT_NAME)
                    && childElement.hasAttribute(ID_ATTRIBUTE_NAME)) {
                        // A "region-item" becomes a REGION only when it carries an id, while a
                        // "valued-region-item" becomes a VALUED_REGION with or without one.
                        kind = Kind.REGION;
                } else if (type.equals(RegionItemTreeSerializer.VALUED_REGION_ITEM_ELEMENT_NAME)) {
                        kind = Kind.VALUED_REGION;
                } else {
                    kind = Kind.FOLDER;
                    // A "region-item" without an id becomes a folder named "Region", whatever its
                    // name attribute says. generateElementFromTreeNode writes such a folder back
                    // as "region-item" without an id, so the pair round-trips.
                    if (type.equals(RegionItemTreeSerializer.REGION_ITEM_ELEMENT_NAME)) {
                        name = "Region";
                    }
                }

                // このノードのRegionTreeNodeを作成
                RegionItemTreeNode newParentNode = new RegionItemTreeNode(kind, name, RegionID);
                // add appends at the end, keeping document order among siblings.
                parentNode.add(newParentNode);

                // このノードの子ノードを処理
                generateTreeNodeFromElement(childElement, newParentNode);
            }
        }
    }
    
    /**
     * Mirrors the subtree into the DOM. Each child gets an element named by its kind, its
     * attributes are set, it is appended to element, and the method recurses with the new element
     * as the parent.
     */
    private static void generateElementFromTreeNode(final RegionItemTreeNode parentNode,
        final Element element) {

        final Document document = element.getOwnerDocument();
        final int childCount = parentNode.getChildCount();

        for (int i = 0; i < childCount; i++) {

            // Every child must be a RegionItemTreeNode, or the cast throws ClassCastException.
            final RegionItemTreeNode child = (RegionItemTreeNode) parentNode.getChildAt(i);
            final Kind kind = child.getKind();
            String type;
            switch (kind) {
                case REGION:
                    type = REGION_ITEM_ELEMENT_NAME;
                    break;
                case VALUED_REGION:
                    type = VALUED_REGION_ITEM_ELEMENT_NAME;
                    break;
                case FOLDER:
                    String childName = child.getName();
                    // Only a folder named exactly "Region" is written as "region-item"; every
                    // other folder name is written as "folder".
                    if(childName.equals("Region")) type = REGION_ITEM_ELEMENT_NAME;
                    else type = FOLDER_ELEMENT_NAME;
                    break;
                default:
                    // Reached only for a Kind constant not listed above.
                    throw new IllegalArgumentException();
            }
            final Element overhang = document.createElement(type);
            // Only REGION and VALUED_REGION elements get an id, which the reader needs in order to
            // treat a "region-item" as a REGION; folders carry only a name.
            if(child.getKind() != Kind.FOLDER){
                overhang.setAttribute(ID_ATTRIBUTE_NAME, child.getID());
                overhang.setIdAttribute(ID_ATTRIBUTE_NAME, true);
            }

            // The name is always written, for folders as well as regions.
            overhang.setAttribute(NAME_ATTRIBUTE_NAME, child.getName());
            element.appendChild(overhang);
            generateElementFromTreeNode(child, overhang);
        }
    }

    /**
     * テストメインメソッド。
     * @param args arguments
     */
    public static void main(final String[] args) {
        // The frame and tree are built on the event dispatch thread, as Swing components require.
        SwingUtilities//
            .invokeLater(new Runnable() {
                public void run() {

                    // Defaults are installed before any component is created, so the frame and
                    // tree pick them up.
                    ComponentUtilities.installDefaults();
                    FrameworkComponentUtilities.installDefaults();

                    // DOM Parser Factoryの生成(検証なし)
                    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    dbf.setValidating(false);

                    final JFrame frame = new JFrame();

                    // On reading, the root's version attribute is dropped, "All Measurements"
                    // becomes a REGION, "Quality Filter" becomes a folder holding the REGION
                    // "measurements1", and "Differentialy Expressed" becomes an empty folder.
                    final RegionItemTreeNode deserialize =
                        deserialize(
                            "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
                                + "<region version=\"1.0\">"

                                + "<region-item id=\"All Measurements\" name=\"All Measurements\"/>"

                                + "<folder name=\"Quality Filter\">"
                                + "<region-item id=\"RG21\" name=\"measurements1\"/>"
                                + "</folder>"

                                + "<folder name=\"Differentialy Expressed\"/>"
                                + "</region>"
                        );

                    final JTree tree = new JTree(new DefaultTreeModel(deserialize));
                    // The cell renderer decides how each node kind is shown in the tree.
                    tree.setCellRenderer(new RegionItemTreeCellRenderer());

                    frame.add(new JScrollPane(tree));

                    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                    frame.pack();
                    frame.setLocationRelativeTo(null);
                    frame.setVisible(true);

                    // Prints the round-tripped XML; the root element comes out without the version
                    // attribute, since serialization writes a fresh "region" element.
                    System.out.println(serialize(deserialize));

                }
            });
    }
}
