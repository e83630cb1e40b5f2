/*
 * Dialog result codes that IAxisEditor's showDialog methods return.
 */
package jp.elvera.framework.ui.chart;

public interface DialogConstants {
   
	int ERROR_OPTION = -1;
	int APPROVE_OPTION = 0;
	int CANCEL_OPTION = 1;
   
}
