/*
 * Edits the proxy choice kept under three keys in a SettingStorage and installs a matching
 * JVM-wide ProxySelector. putNewValue reads the keys into the radio buttons, host field and port
 * spinner. applyToValue writes them back and then calls applyProxy, which can also be called on
 * its own with stored settings. The system's selector is kept in a static field shared by all
 * instances, so system mode can be restored after direct or manual mode was installed.
 */
package alromex.gui.setting;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.alromex.sgf.SettingStorage;

/**
 * The network settings: how web addresses (such as games opened from a URL) are reached.
 * Either through the proxy of the system, directly, or through a given HTTP proxy. The value
 * is the settings storage (UserSettings); applying the value also makes the choice effective.
 */
public class NetworkOptionPanel extends javax.swing.JPanel implements BaseDialogContent {

    /**
     * Stored under KEY_MODE. Any stored number other than 1 or 2 acts as PROXY_SYSTEM in both
     * putNewValue and applyProxy.
     */
    public static final int PROXY_SYSTEM = 0;
    public static final int PROXY_NONE = 1;
    public static final int PROXY_MANUAL = 2;

    private static final String KEY_MODE = "alromex.network.proxy.mode";
    private static final String KEY_HOST = "alromex.network.proxy.host";
    private static final String KEY_PORT = "alromex.network.proxy.port";

    /**
     * Used when no port is stored, on reset, and as the spinner's starting value.
     */
    private static final int DEFAULT_PORT = 8080;

    /** The proxy selector of the system, saved before it is first replaced. */
    private static ProxySelector systemSelector;

    private final JRadioButton systemRadioButton = new JRadioButton();
    private final JRadioButton directRadioButton = new JRadioButton();
    private final JRadioButton manualRadioButton = new JRadioButton();
    private final JTextField hostTextField = new JTextField(20);
    /**
     * The spinner is limited to 1 to 65535, the TCP port range, in steps of 1.
     */
    private final JSpinner portSpinner = new JSpinner(new SpinnerNumberModel(DEFAULT_PORT, 1, 65535, 1));
    private final JLabel hostLabel = new JLabel();
    private final JLabel portLabel = new JLabel();

    /** Selector that sends http and https through one proxy. */
    private static class ManualSelector extends ProxySelector {
        private final Proxy proxy;

        ManualSelector(String host, int port) {
            // createUnresolved builds the address without looking up the host name when the
            // selector is created.
            proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
        }

        @Override
        public List<Proxy> select(URI uri) {
            String scheme = uri.getScheme();
            // A null scheme fails both equalsIgnoreCase tests, so such a URI, like an ftp one,
            // gets NO_PROXY.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return Collections.singletonList(proxy);
            }
            return Collections.singletonList(Proxy.NO_PROXY);
        }

        /**
         * Nothing happens on failure, because there is no other proxy to switch to.
         */
        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    }

    /** Selector for direct connections. */
    private static class DirectSelector extends ProxySelector {
        @Override
        public List<Proxy> select(URI uri) {
            return Collections.singletonList(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    }

    public NetworkOptionPanel() {
        ButtonGroup group = new ButtonGroup();
        systemRadioButton.setText(EditUtil.getString("NETOPT_PROXY_SYSTEM"));
        directRadioButton.setText(EditUtil.getString("NETOPT_PROXY_NONE"));
        manualRadioButton.setText(EditUtil.getString("NETOPT_PROXY_MANUAL"));
        hostLabel.setText(EditUtil.getString("NETOPT_PROXY_HOST"));
        portLabel.setText(EditUtil.getString("NETOPT_PROXY_PORT"));
        hostLabel.setLabelFor(hostTextField);
        portLabel.setLabelFor(portSpinner);
        // The "#" pattern shows the port without grouping separators, so 8080 is not shown as
        // 8,080.
        portSpinner.setEditor(new JSpinner.NumberEditor(portSpinner, "#"));

        setLayout(new GridBagLayout());
        int row = 0;
        // Each radio button spans three columns on its own row. The listener keeps the enabled
        // state of the host and port fields in step with the selection.
        for (JRadioButton b : new JRadioButton[] {systemRadioButton, directRadioButton, manualRadioButton}) {
            group.add(b);
            add(b, constraints(0, row++, 3, 0));
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateEnabled();
                }
            });
        }
        // The host and port go on row 3, below the buttons. The extra 20-pixel left inset indents
        // the host label under them.
        add(hostLabel, constraints(0, row, 1, 20));
        add(hostTextField, constraints(1, row, 1, 0));
        add(portLabel, constraints(2, row, 1, 0));
        add(portSpinner, constraints(3, row, 1, 0));
        // This selects the system proxy and disables the fields until putNewValue loads stored
        // values.
        resetValue();
    }

    private static GridBagConstraints constraints(int x, int y, int width, int indent) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = width;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 5 + indent, 3, 5);
        return c;
    }

    /** The proxy fields are used only for a manual proxy. */
    private void updateEnabled() {
        boolean manual = manualRadioButton.isSelected();
        hostLabel.setEnabled(manual);
        hostTextField.setEnabled(manual);
        portLabel.setEnabled(manual);
        portSpinner.setEnabled(manual);
    }

    /**
     * Makes the stored network settings effective for all connections of the program.
     */
    public static synchronized void applyProxy(SettingStorage set) {
        // The first call records the selector in place at that moment. Later calls reuse it, since
        // by then the default may be one of this class's selectors; without it, switching back to
        // system mode could reinstall a direct or manual selector. The synchronized method guards
        // this field with the class lock.
        if (systemSelector == null) {
            systemSelector = ProxySelector.getDefault();
        }
        int mode = set.getInteger(KEY_MODE, PROXY_SYSTEM);
        String host = set.getString(KEY_HOST, "");
        if (mode == PROXY_NONE) {
            ProxySelector.setDefault(new DirectSelector());
        } else if (mode == PROXY_MANUAL && host.length() > 0) {
            ProxySelector.setDefault(new ManualSelector(host, set.getInteger(KEY_PORT, DEFAULT_PORT)));
        } else {
            ProxySelector.setDefault(systemSelector);
        }
    }

    @Override
    public String getDialogHelpID() {
        return null;
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("GENOPT_NETWORK_PAGE");
    }

    @Override
    public void putNewValue(Object val) {
        SettingStorage set = (SettingStorage) val;
        int mode = set.getInteger(KEY_MODE, PROXY_SYSTEM);
        // Mode 1 selects direct and mode 2 selects manual; any other value, such as 0 or 7,
        // selects system.
        JRadioButton sel = (mode == PROXY_NONE) ? directRadioButton
                : (mode == PROXY_MANUAL) ? manualRadioButton : systemRadioButton;
        sel.setSelected(true);
        hostTextField.setText(set.getString(KEY_HOST, ""));
        portSpinner.setValue(set.getInteger(KEY_PORT, DEFAULT_PORT));
        updateEnabled();
    }

    /** Stores the settings and makes them effective. */
    @Override
    public Object applyToValue(Object val) {
        SettingStorage set = (SettingStorage) val;
        // The three buttons share one ButtonGroup, so at most one is selected; if none is, the
        // mode becomes system.
        int mode = directRadioButton.isSelected() ? PROXY_NONE
                : manualRadioButton.isSelected() ? PROXY_MANUAL : PROXY_SYSTEM;
        set.setInteger(KEY_MODE, mode);
        // The host is stored trimmed, so a host of only spaces counts as empty in applyProxy.
        set.setString(KEY_HOST, hostTextField.getText().trim());
        // The spinner model was built from int values, so its value is an Integer.
        set.setInteger(KEY_PORT, (Integer) portSpinner.getValue());
        // Applying the dialog changes proxy use at once for all later connections of the program.
        applyProxy(set);
        return val;
    }

    /** Proxy of the system. */
    @Override
    public void resetValue() {
        // Only the fields change here; the storage is not touched until applyToValue.
        systemRadioButton.setSelected(true);
        hostTextField.setText("");
        portSpinner.setValue(DEFAULT_PORT);
        updateEnabled();
    }
}
