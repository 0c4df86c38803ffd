/*
 * Presents a Swing registration form, validates what the user typed, and on success copies the
 * values into a shared InfoCookie before hiding the enclosing window. Validation paints each
 * failing field pink, and the result is then read back from those background colours rather than
 * kept in a separate flag. Cancel ends the whole process, and the EULA button extracts a bundled
 * resource to a temporary file and opens it with the desktop's default application. All visible
 * texts, the resource name, the validation patterns and the address separator come from the
 * STRINGS table. That table is filled once, at class load, by XOR-ing each character with a
 * five-value repeating key.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * Meant to be placed inside a window, because the OK handler hides the nearest window ancestor
 * rather than the panel itself.
 */
public class RegistrationDlg extends JPanel {
    /**
     * Receives the entered values on OK; nothing here reads it back, so its previous contents are
     * simply overwritten field by field.
     */
    private InfoCookie m_ic = null;
    /**
     * Compared by reference in checkFieldStatus, so invalid fields must be painted with this exact
     * Color instance and not an equal colour built elsewhere.
     */
    private final Color BAD_INPUT_COLOR = Color.pink;

    public RegistrationDlg(InfoCookie ic) {
        // Components are built before the cookie is stored; this is harmless because m_ic is only
        // read inside click handlers, which cannot fire during construction.
        initComponents();
        m_ic = ic;
    }

    private void m_btnCancelMouseClicked(MouseEvent e) {
        // Terminates the whole JVM with status 2, not just this dialog, so no caller regains
        // control or sees a cancelled result.
        System.exit(2);
    }

    /**
     * Saving runs before hiding, so an exception while saving skips the hide and leaves the dialog
     * open, with the error passed to ExceptionMonitor.
     */
    private void m_btnOKMouseClicked(MouseEvent e) {
        try {
            Boolean saveToCookie;

            //first check the entry fields for valid data...
            saveToCookie = checkFieldStatus();

            //if the information is valid...
            if (saveToCookie) {
                //...then save it.
                this.saveToCookie();

                //now hide the dlg...
                SwingUtilities.getWindowAncestor(this).setVisible(false);
            }
        } catch (Exception err) {
            // Covers a null cookie or a panel not yet inside a window, since both surface as
            // exceptions from the lines above.
            ExceptionMonitor.add(err);
        }
    }

    /**
     * Overwrites six fields of the cookie with the current widget contents; no validation happens
     * here, so callers must run checkFieldStatus first.
     */
    private void saveToCookie() throws Exception {
        // The three address lines are joined with STRINGS[16] between them, whereas validation
        // concatenates them with nothing in between, so the stored value is longer than the
        // checked one.
        m_ic.Address = m_txtAddress1.getText() + STRINGS[16] +
                       m_txtAddress2.getText() + STRINGS[16] +
                       m_txtAddress3.getText();
        m_ic.company = m_txtCompanyName.getText();
        m_ic.ContactName = m_txtContactName.getText();
        m_ic.emailAddress = m_txtEmailAddress.getText();
        m_ic.phoneNumber = m_txtPhone.getText();
        // Stores the checkbox state as a plain boolean; it is not validated and is saved whatever
        // its value.
        m_ic.UseFlatirons = m_chkUseFlatironsRefraction.isSelected();
    }

    /**
     * Does nothing at all when the platform offers no Desktop support, so the user gets no
     * feedback in that case.
     */
    private void m_btnEULAMouseClicked(MouseEvent e) {
        if (Desktop.isDesktopSupported()) {
            try {
                // STRINGS[12] names the bundled resource, which is copied out to a temporary file
                // because the desktop application needs a real file path.
                File eula = Tools_FileSystem.createTempFileFromResource(STRINGS[12]);

                // A null result means no file could be produced, and the open step is skipped
                // silently.
                if (eula != null) {
                    Desktop.getDesktop().open(eula);
                }
            } catch (Exception err) {
                ExceptionMonitor.add(err);
            }
        }
    }

    /**
     * Evaluates every field on each call rather than stopping at the first failure, so all bad
     * fields are repainted together and fields fixed since the last attempt are returned to white.
     */
    private Boolean checkFieldStatus() {
        // Starts as true and is cleared only by the colour checks at the end of the method.
        Boolean success = true;

        //if text fields cannot be empty and are not empty, then
        //...are they of minimum length?
        if (m_txtCompanyName.getText().isEmpty() || m_txtCompanyName.getText().length() < 2)
            setFieldStatus(m_txtCompanyName, false);
        else //yes, it is valid and any color painted is to be cleared
            setFieldStatus(m_txtCompanyName, true);

        // Same two-character minimum as the company name: "A" is flagged, "Al" passes.
        if (m_txtContactName.getText().isEmpty() || m_txtContactName.getText().length() < 2)
            setFieldStatus(m_txtContactName, false);
        else //yes, it is valid and any color painted is to be cleared
            setFieldStatus(m_txtContactName, true);
        //not empty and length is ok...is it a valid email format
        if (m_txtEmailAddress.getText().isEmpty() || m_txtEmailAddress.getText().length() < 5
                || m_txtEmailAddress.getText().contains("") == false
                || m_txtEmailAddress.getText().contains("") == false)
            setFieldStatus(m_txtEmailAddress, false);
        else //yes, it is valid and any color painted is to be cleared
            setFieldStatus(m_txtEmailAddress, true);
        //let's check the phone number, it must not be empty and must be valid
        String phone = m_txtPhone.getText().replaceAll(STRINGS[15], "");
        // STRINGS[15] is a regex whose matches are deleted before checking, so a number that
        // consists only of such characters counts as empty and is flagged.
        if (!phone.isEmpty()) {
            // matches() requires the whole stripped string to fit STRINGS[14]; for example, five
            // remaining characters fail on length alone, before the pattern is tried.
            if (phone.length() < 6 || phone.matches(STRINGS[14]) == false) {
                setFieldStatus(m_txtPhone, false);
            } else
                setFieldStatus(m_txtPhone, true);
        } else
            setFieldStatus(m_txtPhone, false);

        //same code for address input, checked over all three lines together
        String addy = m_txtAddress1.getText() + m_txtAddress2.getText() + m_txtAddress3.getText();
        // All three lines are judged as one string, so text may be spread over them freely, but a
        // failure marks all three lines together.
        if (!addy.isEmpty()) {
            // The 16-character minimum applies to the combined text; for example, lines of 10, 4
            // and 0 characters give 14 and are rejected without testing STRINGS[13].
            if (addy.length() < 16 || addy.matches(STRINGS[13]) == false) {
                setFieldStatus(m_txtAddress1, false);
                setFieldStatus(m_txtAddress2, false);
                setFieldStatus(m_txtAddress3, false);
            } else {
                setFieldStatus(m_txtAddress1, true);
                setFieldStatus(m_txtAddress2, true);
                setFieldStatus(m_txtAddress3, true);
            }
        } else {
            // An all-blank address is flagged on all three lines, just like a malformed one.
            setFieldStatus(m_txtAddress1, false);
            setFieldStatus(m_txtAddress2, false);
            setFieldStatus(m_txtAddress3, false);
        }

        //any field painted with the bad input color means the input is not valid
        if (m_txtCompanyName.getBackground() == BAD_INPUT_COLOR)
            success = false;
        else if (m_txtContactName.getBackground() == BAD_INPUT_COLOR)
            success = false;
        else if (m_txtEmailAddress.getBackground() == BAD_INPUT_COLOR)
            success = false;
        else if (m_txtPhone.getBackground() == BAD_INPUT_COLOR)
            success = false;
        else if (m_txtAddress1.getBackground() == BAD_INPUT_COLOR)
            success = false;

        // Only the first address line is inspected, which is enough because the block above always
        // paints all three lines alike.
        return success;
    }

    /**
     * Centralises the colour choice so that checkFieldStatus can later read validity back from the
     * background.
     */
    private void setFieldStatus(JTextField field, Boolean valid) {
        // A null field is ignored, so the method needs no guard at its call sites.
        if (field == null)
            return;

        // Valid fields are set explicitly to white, not to the look-and-feel default, which also
        // clears any earlier pink.
        Color fieldColor = Color.WHITE;

        if (valid == false) {
            //flag this field
            fieldColor = BAD_INPUT_COLOR;
        }

        //set the color of the field
        field.setBackground(fieldColor);
    }

    /**
     * Builds every widget, wires the three buttons and arranges them with GroupLayout; it depends
     * on STRINGS already being filled, which the static initializer guarantees.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        m_btnCancel = new JButton();
        m_btnOK = new JButton();
        jLabel17 = new JLabel();
        m_txtContactName = new JTextField();
        jLabel18 = new JLabel();
        m_txtEmailAddress = new JTextField();
        jLabel19 = new JLabel();
        m_txtPhone = new JTextField();
        jLabel20 = new JLabel();
        m_txtCompanyName = new JTextField();
        m_txtAddress1 = new JTextField();
        jLabel21 = new JLabel();
        m_txtAddress2 = new JTextField();
        m_txtAddress3 = new JTextField();
        jLabel22 = new JLabel();
        m_chkUseFlatironsRefraction = new JCheckBox();
        jScrollPane1 = new JScrollPane();
        jTextPane1 = new JTextPane();
        jLabel1 = new JLabel();
        m_btnEULA = new JButton();

        //======== this ========

        //---- m_btnCancel ----
        m_btnCancel.setText(STRINGS[10]);
        // Uses a mouse listener, so this handler runs on an actual mouse click; keyboard
        // activation of the button fires an action event that no listener here receives.
        m_btnCancel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                m_btnCancelMouseClicked(e);
            }
        });

        //---- m_btnOK ----
        m_btnOK.setText(STRINGS[2]);
        m_btnOK.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                m_btnOKMouseClicked(e);
            }
        });

        //---- jLabel17 ----
        jLabel17.setText(STRINGS[3]);

        //---- jLabel18 ----
        jLabel18.setText(STRINGS[6]);

        //---- jLabel19 ----
        jLabel19.setText(STRINGS[4]);

        //---- jLabel20 ----
        jLabel20.setText(STRINGS[11]);

        //---- jLabel21 ----
        jLabel21.setText(STRINGS[0]);

        //---- jLabel22 ----
        jLabel22.setText(STRINGS[7]);

        //---- m_chkUseFlatironsRefraction ----
        m_chkUseFlatironsRefraction.setText(STRINGS[8]);

        //======== jScrollPane1 ========
        {

            //---- jTextPane1 ----
            jTextPane1.setText(STRINGS[5]);
            // The text pane sits inside the scroll pane so that longer text scrolls within the
            // fixed 72-pixel height given in the vertical layout.
            jScrollPane1.setViewportView(jTextPane1);
        }

        //---- jLabel1 ----
        jLabel1.setForeground(new Color(250, 25, 14));
        // Shown in a fixed red (250, 25, 14); the label stretches to the full width of the form,
        // with a minimum of 533 pixels.
        jLabel1.setText(STRINGS[1]);

        //---- m_btnEULA ----
        m_btnEULA.setText(STRINGS[9]);
        m_btnEULA.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                m_btnEULAMouseClicked(e);
            }
        });

        // GroupLayout needs every component placed in both the horizontal and the vertical group;
        // leaving one out of either causes an error when the panel is laid out.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The columns hold the contact name, email and company/phone pairs side by side, while the
        // address lines, scroll pane and red label span the full width; the EULA button stays on
        // the left, and OK and Cancel are pushed to the right by a stretchable gap.
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel21)
                                                        .addComponent(jLabel22)
                                                        .addComponent(m_chkUseFlatironsRefraction))
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(m_btnEULA)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(m_btnOK)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(m_btnCancel))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                .addComponent(m_txtContactName, GroupLayout.Alignment.LEADING)
                                                                .addComponent(jLabel18, GroupLayout.Alignment.LEADING)
                                                                .addComponent(m_txtEmailAddress, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 243, GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(jLabel17))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(jLabel19)
                                                                        .addComponent(jLabel20))
                                                                .addGap(134, 134, 134))
                                                        .addComponent(m_txtCompanyName)
                                                        .addComponent(m_txtPhone, GroupLayout.Alignment.TRAILING)))
                                        .addComponent(m_txtAddress1)
                                        .addComponent(m_txtAddress2)
                                        .addComponent(m_txtAddress3, GroupLayout.Alignment.TRAILING))
                                .addContainerGap())
        );
        // Rows run top to bottom: text pane, name/company pair, email/phone pair, the three
        // address lines, checkbox, red label, then the buttons aligned on their text baseline.
        layout.setVerticalGroup(
                layout.createParallelGroup()
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel17)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(m_txtContactName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel20)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(m_txtCompanyName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel18)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(m_txtEmailAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel19)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(m_txtPhone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel21)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(m_txtAddress1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(m_txtAddress2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(m_txtAddress3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel22)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(m_chkUseFlatironsRefraction)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(m_btnCancel)
                                        .addComponent(m_btnOK)
                                        .addComponent(m_btnEULA))
                                .addContainerGap())
        );
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JButton m_btnCancel;
    private JButton m_btnOK;
    private JLabel jLabel17;
    private JTextField m_txtContactName;
    private JLabel jLabel18;
    private JTextField m_txtEmailAddress;
    private JLabel jLabel19;
    private JTextField m_txtPhone;
    private JLabel jLabel20;
    private JTextField m_txtCompanyName;
    private JTextField m_txtAddress1;
    private JLabel jLabel21;
    private JTextField m_txtAddress2;
    private JTextField m_txtAddress3;
    private JLabel jLabel22;
    private JCheckBox m_chkUseFlatironsRefraction;
    private JScrollPane jScrollPane1;
    private JTextPane jTextPane1;
    private JLabel jLabel1;
    private JButton m_btnEULA;
    // JFormDesigner - End of variables declaration  //GEN-END:variables

    // UI and pattern strings, stored XOR-encoded and decoded once at class load
    private static final String[] STRINGS;

    static {
        // Holds 17 entries, and the rest of the class reads them by index 0 through 16, so adding
        // or reordering entries shifts every STRINGS[n] use.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // Sized from the source array so that each position maps one-to-one to its decoded
        // counterpart.
        STRINGS = new String[encoded.length];
        // Runs once per class load, before any constructor can call initComponents.
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * XOR is its own inverse, so applying this method twice gives back the input; an empty input
     * returns an empty string.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters; for example, index 6 gives 6 % 5 = 1 and uses
            // key 73, and index 9 gives 4 and falls to the default of 120.
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 120;
                    break;
            }
            // XOR works on the full 16-bit char, so the cast back to char keeps every value in
            // range and loses nothing.
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() returns the JVM's canonical instance, so identical decoded texts share a single
        // String object.
        return new String(chars).intern();
    }
}
