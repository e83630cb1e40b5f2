/*
 * Holds the entry state of one sample-flag filter: its sign choices and the lower and upper text
 * documents. Numerical flags read the documents as floats, and unparsable text becomes NaN.
 * isValid decides whether the current sign and text make a usable filter. ComparisonPanel binds
 * its controls to these models and builds filters only from valid ones.
 */
package jp.elvera.basicplugins.allpairs;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import jp.elvera.framework.filter.Sign;

import org.apache.commons.lang.StringUtils;

/**
 * フィルタフラグの表示状態を表示モデル。
 */
final class FilterViewModel {
	/**
	 * Flag name, used as the row label and as the flag key when the filter is built.
	 */
	private final String name;
	private final Document lowerDocument;
	private final Document upperDocument;
	private final boolean numerical;
	private final ComboBoxModel signModel;

	final ComparisonPanel panel;

	FilterViewModel(ComparisonPanel panel, final String name, final  boolean numerical) {
		this.panel = panel;
		this.lowerDocument = new PlainDocument();
		this.upperDocument = new PlainDocument();
		this.name = name;
		this.numerical = numerical;
		// Sign choices depend on whether the flag is numerical.
		this.signModel = new DefaultComboBoxModel<>(numerical ? Sign.getNumericals() : Sign.getCategoricals());
	}

	public String getName() {
		return name;
	}

	public boolean isNumerical() {
		return numerical;
	}

	ComboBoxModel getSignModel() {
		return signModel;
	}

	Document getLowerDocument() {
		return lowerDocument;
	}

	Document getUpperDocument() {
		return upperDocument;
	}

	/**
	 * Range signs need both bounds. Numerically, lower must be strictly below upper: 1 and 5 pass,
	 * 5 and 5 fail, "abc" gives NaN and fails. Categorical ranges need both texts non-empty. Other
	 * signs check only the lower entry.
	 */
	public boolean isValid() {
		switch (getSign()) {
			case IN_RANGE:
			case OUT_OF_RANGE:
				if (numerical) {
					Float lower = getLowerValue();
					Float upper = getUpperValue();
					return !Float.isNaN(lower) && !Float.isNaN(upper) && lower < upper;
				} else {
					return !StringUtils.isEmpty(getLowerText()) && !StringUtils.isEmpty(getUpperText());
				}
			default:
				if (numerical) {
					return !Float.isNaN(getLowerValue());
				} else {
					return !StringUtils.isEmpty(getLowerText());
				}
		}
	}

	public Sign getSign() {
		return (Sign) signModel.getSelectedItem();
	}

	String getLowerText() {
		return readText(lowerDocument);
	}

	String getUpperText() {
		return readText(upperDocument);
	}

	float getLowerValue() {
		return parseValue(lowerDocument);
	}

	float getUpperValue() {
		return parseValue(upperDocument);
	}

	private float parseValue(Document document) {
		float value;
		try {
			// Empty or non-numeric text throws NumberFormatException and yields NaN, which isValid
			// treats as missing.
			value = Float.parseFloat(readText(document));
		} catch (NumberFormatException e) {
			value = Float.NaN;
		}
		return value;
	}

	private String readText(Document document) {
		String lower;
		try {
			lower = document.getText(0, document.getLength());
		} catch (BadLocationException e) {
			// A read failure yields "", which counts as empty input.
			lower = "";
		}
		return lower;
	}
}
