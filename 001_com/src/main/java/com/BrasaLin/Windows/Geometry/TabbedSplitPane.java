package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.TabCloseComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 *  Provides a splitPane widget with a tabbed widget on the right and the
 *  geometry selector on the left.
 */
public class TabbedSplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, Messenger.Listener, ItemListener, ApplicationFrame {

    // Data members.
    protected GeometryListWidget listPanel;  // Geometry selector.
    protected JTabbedPane tabs = new JTabbedPane();

    private static final String[] labels;

    // Decode the text labels, which are stored in two parts.
    static {
        String[] strings = new String[4];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String source = "";
        int length = "".length();
        char chunkLength = '\b';
        int position = -1;
        int key = 53;
        boolean lastPart = false;
        while (true) {
            ++position;
            char[] chars = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "").toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 8;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            source = "";
            length = "".length();
            chunkLength = '\b';
            position = -1;
            key = 122;
            lastPart = true;
        }
        labels = strings;
    }

    @Override
    public String getTitle() { return labels[1]; }

    @Override
    public String getSubtitle() { return labels[0]; }

    @Override
    public String getIconPath() { return labels[2]; }

    @Override
    public boolean isClosable() { return true; }

    /**
     *  Constructor.
     */
    public TabbedSplitPane() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {

            setRightComponent(tabs);
            setLeftComponent(createLeftComponent());
            setOneTouchExpandable(true);
            Messenger.singleton().addListener(this);
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }

        return;
    }


    /**
     *  This is called by the contructor to handle the creation of the data
     *  entry panel.
     *
     * @return  The component to be used as the left side of the splitter
     *      bar.
     */
    protected JComponent createLeftComponent() {
        try {

            LinearLayoutWidget container = LinearLayoutWidget.vert(0, null);

            listPanel = new GeometryListWidget(this);
            container.addComponent(listPanel, 10);

            return container;
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);
        }

        return null;
}


    /**
     *  This is required to implement java.awt.event.ItemListener.
     *
     * @param  e  The event object.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        return;
    }


    /**
     *  This is required to implement java.awt.event.ActionListener.
     *
     * @param  e  The event object.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        return;
    }


    /**
     *  This is required to implement the messenger listener.
     *
     * @param  message  The message.
     * @param  v1       Message specific data.
     * @param  v2       Message specific data.
     */
    public void handleMessenger(com.SoldeBex.Shared.Messenger.Message message, Object v1, Object v2) {
        return;
    }


    /**
     *  Handle events from the geometry list panel.
     *
     * @param  source  The listener that generated this event.
     * @param  obj     The event specific data.
     */
    public void handleGenericObjectListener(Object source, Object obj) {
        boolean quickMatch = RuntimeFlags.isQuickMatch();

        try {

            String name = listPanel.selectedName;
            String type = listPanel.selectedType;
            String str  = String.format(labels[3], name, type);

            // Check for a tab with this name to see if a new tab is needed.
            // With the quick match flag set only the first tab is compared.
            boolean addQueryTab;
            int i = 0;
            while (true) {
                if (i < tabs.getTabCount() && !(quickMatch && i > 0)) {

                    String s = tabs.getTitleAt(i);
                    addQueryTab = s.equalsIgnoreCase(str);
                    if (addQueryTab) {
                        tabs.setSelectedIndex(i);
                        return;
                    }
                    ++i;
                    continue;
                }
                addQueryTab = type.equalsIgnoreCase(Pecos.ProjectTypeImported);
                break;
            }

            if (addQueryTab) {

                tabs.addTab(str, new DataQueryPane(name));
                tabs.setTabComponentAt(tabs.getTabCount() - 1, new TabCloseComponent(tabs));
            }
            if (type.equalsIgnoreCase(Pecos.ProjectTypeGeometry)) {

                tabs.addTab(str, RuntimeFlags.createPanel(name));
                tabs.setTabComponentAt(tabs.getTabCount() - 1, new TabCloseComponent(tabs));
            }
        }
        catch (Exception ex) {

            ExceptionMonitor.add(ex);

        }
        return;
    }
}
