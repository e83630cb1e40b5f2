/*
 * A non-editable text field with a white background, used to show a path that the user can't type
 * into.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.Color;

import javax.swing.JTextField;

class ReadOnlyTextField extends JTextField{

	ReadOnlyTextField(String text){

		super(text);

		this.configure();

	}

	private void configure(){

		setEditable(false);
		setBackground(Color.white);
	}
}
