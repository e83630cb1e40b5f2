/*
 * One preference page: a label and icon, the component that edits it, and save.
 */
package jp.elvera.framework.preference;

import java.awt.Component;

import javax.swing.Icon;

import jp.elvera.framework.IIdentified;

public interface IPreference extends IIdentified
{
  public String getLabel();

  public Icon getLabelIcon();

  public Component getComponent();

  public void save();
}
