/*
 * Callbacks for disclosure changes, split into in-progress and finished notifications for both
 * expanding and collapsing.
 */
package jp.elvera.framework.ui.event;

import java.util.EventListener;

public interface DisclosureListener extends EventListener {

    public void disclosureExpanding(DisclosureEvent e);

    public void disclosureExpanded(DisclosureEvent e);

    public void disclosureCollapsing(DisclosureEvent e);

    public void disclosureCollapsed(DisclosureEvent e);

}
