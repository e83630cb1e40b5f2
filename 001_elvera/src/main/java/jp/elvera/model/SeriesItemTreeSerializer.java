package jp.elvera.model;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts the item tree of a series (the TreeXML column of the Series table) from and to XML.
 * <pre>
 * &lt;series&gt;
 *   &lt;measurement-lists&gt;&lt;measurement-list id="All Measurements" name="All Measurements"/&gt;...&lt;/measurement-lists&gt;
 *   &lt;profiles&gt;&lt;profile id=".." name=".."/&gt;&lt;/profiles&gt;
 *   &lt;datasets&gt;&lt;dataset id=".." name=".."/&gt;&lt;/datasets&gt;
 *   &lt;sample-groups&gt;&lt;dataset-ref ref=".." name=".."&gt;&lt;sample-group id=".." name=".."/&gt;&lt;/dataset-ref&gt;&lt;/sample-groups&gt;
 *   &lt;trees&gt;&lt;dataset-ref ref=".." name=".."&gt;&lt;tree id=".." name=".."/&gt;&lt;tree2d id=".." name=".."/&gt;&lt;/dataset-ref&gt;&lt;/trees&gt;
 *   &lt;pathways&gt;&lt;pathway id=".." name=".."/&gt;&lt;/pathways&gt;
 * &lt;/series&gt;
 * </pre>
 * Any item may also sit in a &lt;folder name=".."&gt; of its section.
 */
public class SeriesItemTreeSerializer {

	private static final Logger LOGGER = Logger.getLogger(SeriesItemTreeSerializer.class.getName());

	/** The root element. */
	public static final String SERIES_ELEMENT_NAME = "series";

	/** The section elements, in the order of the category folders under the root. */
	private static final String[] SECTION_ELEMENT_NAMES = { "measurement-lists", "profiles", "datasets",
			"sample-groups", "trees", "pathways" };

	/** The category folder names, in the same order as {@link #SECTION_ELEMENT_NAMES}. */
	private static final String[] SECTION_NAMES = { SeriesItemTreeNode.MEASUREMENT_LIST_ROOT_NAME,
			SeriesItemTreeNode.PROFILE_ROOT_NAME, SeriesItemTreeNode.DATASET_ROOT_NAME,
			SeriesItemTreeNode.SAMPLE_GROUP_ROOT_NAME, SeriesItemTreeNode.TREE_ROOT_NAME,
			SeriesItemTreeNode.PATHWAY_ROOT_NAME };

	private static final String FOLDER_ELEMENT_NAME = "folder";
	private static final String DATASET_ELEMENT_NAME = "dataset";
	private static final String DATASET_REF_ELEMENT_NAME = "dataset-ref";
	private static final String NAME_ATTRIBUTE_NAME = "name";
	private static final String ID_ATTRIBUTE_NAME = "id";
	private static final String REF_ATTRIBUTE_NAME = "ref";

	private static final String XML_ENCODING = "UTF-8";

	/**
	 * Reads a tree from XML text.
	 * @param doc XML text
	 * @return the SERIES root node, or null when the text cannot be parsed
	 */
	public static SeriesItemTreeNode deserialize(final String doc) {
		final Document xmlDoc = stringToDocument(doc, XML_ENCODING);
		if (xmlDoc == null) {
			return null;
		}
		final SeriesItemTreeNode root = new SeriesItemTreeNode(Kind.SERIES, SeriesItemTreeNode.SERIES_ROOT_NAME);
		final NodeList sections = xmlDoc.getDocumentElement().getChildNodes();
		for (int i = 0; i < sections.getLength(); i++) {
			if (sections.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			final Element section = (Element) sections.item(i);
			final int index = indexOf(SECTION_ELEMENT_NAMES, section.getTagName());
			if (index < 0) {
				continue;
			}
			final SeriesItemTreeNode sectionNode = new SeriesItemTreeNode(Kind.FOLDER, SECTION_NAMES[index]);
			root.add(sectionNode);
			generateTreeNodeFromElement(section, sectionNode);
		}
		return root;
	}

	/**
	 * Writes a tree as XML text.
	 * @param root the SERIES root node
	 * @return XML text, or null when it cannot be written
	 */
	public static String serialize(final SeriesItemTreeNode root) {
		final Document doc = createEmptyDocument();
		for (int i = 0; i < root.getChildCount(); i++) {
			final SeriesItemTreeNode sectionNode = (SeriesItemTreeNode) root.getChildAt(i);
			final int index = indexOf(SECTION_NAMES, sectionNode.getName());
			final Element section = doc.createElement(SECTION_ELEMENT_NAMES[index]);
			doc.getDocumentElement().appendChild(section);
			generateElementFromTreeNode(sectionNode, section, index == 2);
		}
		return documentToString(doc);
	}

	/**
	 * @return the tree of a new series: the six category folders, with the All Measurements list
	 */
	public static SeriesItemTreeNode createDefaultTreeNode() {
		return deserialize(documentToString(createDefaultDocument()));
	}

	/**
	 * @return the document of a new series: the six sections, with the All Measurements list
	 */
	public static Document createDefaultDocument() {
		final Document doc = createEmptyDocument();
		for (String name : SECTION_ELEMENT_NAMES) {
			doc.getDocumentElement().appendChild(doc.createElement(name));
		}
		final Element allMeasurements = doc.createElement(elementName(Kind.MEASUREMENT_LIST, false));
		allMeasurements.setAttribute(ID_ATTRIBUTE_NAME, SeriesItemTreeNode.ALL_MEASUREMENTS_NAME);
		allMeasurements.setAttribute(NAME_ATTRIBUTE_NAME, SeriesItemTreeNode.ALL_MEASUREMENTS_NAME);
		doc.getDocumentElement().getFirstChild().appendChild(allMeasurements);
		return doc;
	}

	/**
	 * XML文書をシリアライズして文字列に変換する。
	 * @param doc XML文書
	 * @return 文字列, or null when it cannot be written
	 */
	public static String documentToString(final Document doc) {
		try {
			final StringWriter sw = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
			return sw.toString();
		} catch (final Exception e) {
			LOGGER.log(Level.WARNING, "Failed to write XML.", e);
			return null;
		}
	}

	/**
	 * 文字列をXML文書に変換する。
	 * @param doc 文字列
	 * @param charsetName 文字セット名
	 * @return XML文書, or null when the text cannot be parsed
	 */
	public static Document stringToDocument(final String doc, final String charsetName) {
		try {
			final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// DOCTYPE宣言(外部エンティティ)を受け付けない
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return dbFactory.newDocumentBuilder().parse(new ByteArrayInputStream(doc.getBytes(charsetName)));
		} catch (final Exception e) {
			LOGGER.log(Level.WARNING, "Failed to parse XML.", e);
			return null;
		}
	}

	private static Document createEmptyDocument() {
		try {
			final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(SERIES_ELEMENT_NAME));
			return doc;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void generateTreeNodeFromElement(final Element element, final SeriesItemTreeNode parentNode) {
		final NodeList childNodes = element.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (childNodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			final Element child = (Element) childNodes.item(i);
			final Kind kind = kindOf(child.getTagName());
			if (kind == null) {
				continue;
			}
			final String id = child.hasAttribute(REF_ATTRIBUTE_NAME) ? child.getAttribute(REF_ATTRIBUTE_NAME)
					: child.getAttribute(ID_ATTRIBUTE_NAME);
			final SeriesItemTreeNode node = new SeriesItemTreeNode(kind, child.getAttribute(NAME_ATTRIBUTE_NAME),
					kind == Kind.FOLDER ? null : id);
			parentNode.add(node);
			generateTreeNodeFromElement(child, node);
		}
	}

	private static void generateElementFromTreeNode(final SeriesItemTreeNode parentNode, final Element element,
			final boolean datasetSection) {
		final Document document = element.getOwnerDocument();
		for (int i = 0; i < parentNode.getChildCount(); i++) {
			final SeriesItemTreeNode child = (SeriesItemTreeNode) parentNode.getChildAt(i);
			final Element childElement = document.createElement(elementName(child.getKind(), datasetSection));
			if (child.getKind() != Kind.FOLDER) {
				childElement.setAttribute(child.getKind() == Kind.DATASET && !datasetSection ? REF_ATTRIBUTE_NAME
						: ID_ATTRIBUTE_NAME, child.getID());
			}
			childElement.setAttribute(NAME_ATTRIBUTE_NAME, child.getName());
			element.appendChild(childElement);
			generateElementFromTreeNode(child, childElement, datasetSection);
		}
	}

	private static String elementName(final Kind kind, final boolean datasetSection) {
		switch (kind) {
		case FOLDER:
			return FOLDER_ELEMENT_NAME;
		case DATASET:
			return datasetSection ? DATASET_ELEMENT_NAME : DATASET_REF_ELEMENT_NAME;
		default:
			return kind.name().toLowerCase().replace('_', '-');
		}
	}

	private static Kind kindOf(final String elementName) {
		if (DATASET_REF_ELEMENT_NAME.equals(elementName)) {
			return Kind.DATASET;
		}
		for (Kind kind : Kind.values()) {
			if (kind != Kind.SERIES && elementName(kind, true).equals(elementName)) {
				return kind;
			}
		}
		return null;
	}

	private static int indexOf(final String[] names, final String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
