package com.BrasaLin.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.net.URLDecoder;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class PathSettingsPanel extends javax.swing.JPanel
{
    private Boolean           result        = false;
    private LicenseManager    config        = null;

    private javax.swing.JLabel       primaryPathLabel;
    private javax.swing.JLabel       logPathLabel;
    private javax.swing.JLabel       statusLabelE;
    private javax.swing.JLabel       statusLabelF;
    private javax.swing.JLabel       statusLabelG;
    private javax.swing.JLabel       statusLabelH;
    private javax.swing.JLabel       statusLabelI;
    private javax.swing.JLabel       pathHintLabel;
    private javax.swing.JLabel       secondaryPathLabel;
    private javax.swing.JLabel       tertiaryPathLabel;
    private javax.swing.JLabel       userLabel;
    private javax.swing.JLabel       userBrowseLabel;
    private javax.swing.JLabel       userBrowseHint;
    private javax.swing.JLabel       mainLabel;
    private javax.swing.JLabel       mainStatusLabel;
    private javax.swing.JLabel       mainBrowseLabel;
    private javax.swing.JButton      mainBrowseButton;
    private javax.swing.JButton      secondaryBrowseButton;
    private javax.swing.JButton      tertiaryBrowseButton;
    private javax.swing.JButton      logBrowseButton;
    private javax.swing.JButton      okButton;
    private javax.swing.JButton      cancelButton;
    private javax.swing.JTextField   logPathField;
    private javax.swing.JTextField   mainPathField;
    private javax.swing.JTextField   secondaryPathField;
    private javax.swing.JTextField   tertiaryPathField;
    private javax.swing.JTextField   mainPathLabel;
    private javax.swing.JTextField   secondaryPathLabel2;
    private javax.swing.JTextField   tertiaryPathLabel2;

    private javax.swing.JScrollPane  outputScroll;
    private javax.swing.JTextArea    outputArea;

    private static int dataAdapterSeed;
    
    public PathSettingsPanel(LicenseManager config)
    {
        initComponents();
        try
        {
            this.config       = config;
            this.config.loadSettings();

            if (config.feature.equalsIgnoreCase(_strings[13]))
            {
                mainPathField.setText(this.config.getServerId());
                secondaryPathField.setText(this.config.getBackupServer());
                tertiaryPathField.setText(this.config.getBackupId());
                
                mainPathLabel.setText(this.config.getServerName());
                secondaryPathLabel2.setText(this.config.getServerAddress());
                tertiaryPathLabel2.setText(this.config.getBackupAddress());
            }
            else
            {
                mainPathField.setText(this.config.getDepartment());
                secondaryPathField.setText(this.config.getRegion());
                tertiaryPathField.setText(this.config.getServerHost());
                
                mainPathLabel.setText(this.config.getLicensee());
                secondaryPathLabel2.setText(this.config.getEmail());
                tertiaryPathLabel2.setText(this.config.getContactName());
            }
            
            mainBrowseButton.setVisible(false);
            mainBrowseButton.setEnabled(false);
            secondaryBrowseButton.setVisible(false);
            secondaryBrowseButton.setEnabled(false);
            tertiaryBrowseButton.setVisible(false);
            tertiaryBrowseButton.setEnabled(false);

            if (!this.config.getCheckedOut())
            {
                outputArea.setText(this.config.getErrorMessage());
                outputArea.setForeground(Color.red);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public Boolean getResult()
    {
        return result;
    }

    public Boolean hasValidLogPath()
    {
        File file = null;

        if (logPathField.getText().length() > 0)
        {
            file = new File(logPathField.getText());
            if (file.exists())
            {
                return true;
            }
        }

        return false;
    }

    private void saveSettings()
        throws Exception
    {
        if (config == null) throw new Exception(_strings[10]);

        if (config.feature.equalsIgnoreCase(_strings[11]))
        {
            config.setServerId(mainPathField.getText());
            config.setBackupServer(secondaryPathField.getText());
            config.setBackupId(tertiaryPathField.getText());

            config.setServerName(mainPathLabel.getText());
            config.setServerAddress(secondaryPathLabel2.getText());
            config.setBackupAddress(tertiaryPathLabel2.getText());
        }
        else
        {
            config.setDepartment(mainPathField.getText());
            config.setRegion(secondaryPathField.getText());
            config.setServerHost(tertiaryPathField.getText());

            config.setLicensee(mainPathLabel.getText());
            config.setEmail(secondaryPathLabel2.getText());
            config.setContactName(tertiaryPathLabel2.getText());
        }
        
        config.setLicenseFile(logPathField.getText());
        LicenseManager.fileExists = hasValidLogPath();
        
        config.saveSettings();
    }

    private void initComponents()
    {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        mainPathLabel = new javax.swing.JTextField();

        primaryPathLabel = new javax.swing.JLabel();
        primaryPathLabel.setText("");

        mainPathField = new javax.swing.JTextField();

        secondaryPathLabel2 = new javax.swing.JTextField();
        
        secondaryPathField = new javax.swing.JTextField();

        tertiaryPathField = new javax.swing.JTextField();

        tertiaryPathLabel2 = new javax.swing.JTextField();

        logPathField = new javax.swing.JTextField();

        secondaryPathLabel = new javax.swing.JLabel();
        secondaryPathLabel.setText("");

        tertiaryPathLabel = new javax.swing.JLabel();
        tertiaryPathLabel.setText("");

        userLabel = new javax.swing.JLabel();
        userLabel.setText(_strings[8]);

        userBrowseLabel = new javax.swing.JLabel();
        userBrowseLabel.setText("");
        userBrowseHint = new javax.swing.JLabel();
        userBrowseHint.setText(_strings[15]);

        mainLabel = new javax.swing.JLabel();
        mainLabel.setText(_strings[9]);

        mainStatusLabel = new javax.swing.JLabel();
        mainStatusLabel.setText("");
        
        mainBrowseLabel = new javax.swing.JLabel();
        mainBrowseLabel.setText(_strings[1]);

        logPathLabel = new javax.swing.JLabel();
        logPathLabel.setText(_strings[3]);

        okButton = new javax.swing.JButton();
        okButton.setText(_strings[6]);
        okButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                closeWindow(evt);
            }
        });

        cancelButton = new javax.swing.JButton();
        cancelButton.setText(_strings[5]);
        cancelButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                applySettings(evt);
            }
        });

        statusLabelE = new javax.swing.JLabel();
        statusLabelE.setText(_strings[4]);

        statusLabelF = new javax.swing.JLabel();
        statusLabelF.setText(_strings[7]);

        statusLabelG = new javax.swing.JLabel();
        statusLabelG.setText(_strings[9]);

        statusLabelH = new javax.swing.JLabel();
        statusLabelH.setText("");
        
        statusLabelI = new javax.swing.JLabel();
        statusLabelI.setText(_strings[1]);

        outputScroll = new javax.swing.JScrollPane();

        outputArea = new javax.swing.JTextArea();
        outputArea.setEditable(false);
        outputArea.setColumns(20);
        outputArea.setLineWrap(true);
        outputArea.setRows(5);
        outputArea.setWrapStyleWord(true);
        outputScroll.setViewportView(outputArea);

        mainBrowseButton = new javax.swing.JButton();
        mainBrowseButton.setText(_strings[12]);
        mainBrowseButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                browseMainPath(evt);
            }
        });

        secondaryBrowseButton = new javax.swing.JButton();
        secondaryBrowseButton.setText(_strings[0]);
        secondaryBrowseButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                browseSecondaryPath(evt);
            }
        });

        tertiaryBrowseButton = new javax.swing.JButton();
        tertiaryBrowseButton.setText(_strings[0]);
        tertiaryBrowseButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                browseTertiaryPath(evt);
            }
        });

        pathHintLabel = new javax.swing.JLabel();
        pathHintLabel.setText(_strings[16]);

        logBrowseButton = new javax.swing.JButton();
        logBrowseButton.setText(_strings[0]);
        logBrowseButton.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                browseLogPath(evt);
            }
        });
        
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(logPathField)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(outputScroll)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(userLabel)
                        .addComponent(secondaryPathLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 141, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(userBrowseLabel)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(userBrowseHint)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(secondaryBrowseButton)
                            .addGap(0, 318, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(secondaryPathLabel)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(secondaryPathField)))
                        .addGap(12, 12, 12))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addGroup(layout.createSequentialGroup()
                                  .addComponent(mainLabel)
                                  .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                  .addComponent(mainStatusLabel))
                          .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                            .addComponent(mainPathLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 141, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(primaryPathLabel)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(mainBrowseLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(mainBrowseButton)
                              .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                              .addComponent(mainPathField)
                              .addContainerGap())))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(logPathLabel)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(tertiaryPathLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 141, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(tertiaryPathLabel)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(tertiaryPathField))
                        .addGroup(layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(cancelButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(okButton)))
                    .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                    .addComponent(pathHintLabel)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(logBrowseButton))
                        .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(statusLabelG)
                                        .addGap(124, 124, 124)
                                        .addComponent(statusLabelH)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(statusLabelI)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(tertiaryBrowseButton))
                                    .addComponent(statusLabelE)
                                    .addComponent(statusLabelF))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
            )
            )
        );

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(pathHintLabel)
                    .addComponent(logBrowseButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(logPathField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(logPathLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(mainLabel)
                    .addComponent(mainStatusLabel)
                    .addComponent(mainBrowseLabel)
                    .addComponent(mainBrowseButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(mainPathLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(primaryPathLabel)
                    .addComponent(mainPathField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusLabelE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(userLabel)
                    .addComponent(userBrowseLabel)
                    .addComponent(userBrowseHint)
                    .addComponent(secondaryBrowseButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(secondaryPathLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(secondaryPathLabel)
                    .addComponent(secondaryPathField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusLabelF)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(statusLabelG)
                    .addComponent(statusLabelH)
                    .addComponent(statusLabelI)
                    .addComponent(tertiaryBrowseButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(tertiaryPathLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(tertiaryPathLabel)
                    .addComponent(tertiaryPathField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))

                .addGap(18, 18, 18)
                .addComponent(outputScroll, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

    }
    
    private void closeWindow(java.awt.event.MouseEvent evt)
    {
        try
        {
            result = false;
    
            Window win = SwingUtilities.getWindowAncestor(this);
            win.setVisible(false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    private void applySettings(java.awt.event.MouseEvent evt)
    {
        try
        {
            saveSettings();

            result = config.checkoutLicense();
            if (result)
            {
                Window win = SwingUtilities.getWindowAncestor(this);
                win.setVisible(false);
            }
            else
            {
                outputArea.setText(config.getErrorMessage());
                outputArea.setForeground(Color.red);
            }
        }
        catch (Exception e) {}
    }

    private void browseMainPath(java.awt.event.MouseEvent evt)
    {
        try
        {
            JFileChooser fileBrowser = new JFileChooser();
            int fResult = fileBrowser.showOpenDialog(PathSettingsPanel.this);
            if (fResult == JFileChooser.APPROVE_OPTION)
            {
                mainPathField.setText(URLDecoder.decode(fileBrowser.getSelectedFile().getPath(), _strings[14]));
                mainPathLabel.setText("");
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private void browseSecondaryPath(java.awt.event.MouseEvent evt)
    {
        try
        {
            JFileChooser fileBrowser = new JFileChooser();
            int fResult = fileBrowser.showOpenDialog(PathSettingsPanel.this);
            if (fResult == JFileChooser.APPROVE_OPTION)
            {
                secondaryPathField.setText(URLDecoder.decode(fileBrowser.getSelectedFile().getPath(), _strings[2]));
                secondaryPathLabel2.setText("");
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private void browseTertiaryPath(java.awt.event.MouseEvent evt)
    {
        try
        {
            JFileChooser fileBrowser = new JFileChooser();
            int fResult = fileBrowser.showOpenDialog(PathSettingsPanel.this);
            if (fResult == JFileChooser.APPROVE_OPTION)
            {
                tertiaryPathField.setText(URLDecoder.decode(fileBrowser.getSelectedFile().getPath(), _strings[2]));
                tertiaryPathLabel2.setText("");
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private void browseLogPath(java.awt.event.MouseEvent evt)
    {
        try
        {
            JFileChooser fileBrowser = new JFileChooser();
            int fResult = fileBrowser.showOpenDialog(PathSettingsPanel.this);
            if (fResult == JFileChooser.APPROVE_OPTION)
            {
                logPathField.setText(URLDecoder.decode(fileBrowser.getSelectedFile().getPath(), _strings[2]));
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public static void setSeedValue(int seedValue)
    {
        dataAdapterSeed = seedValue;
    }

    public static int getSeedValue()
    {
        return dataAdapterSeed;
    }

    // 103 when no seed has been set, otherwise 0.
    public static int getBranchFlag()
    {
        if (getSeedValue() == 0)
        {
            return 103;
        }
        return 0;
    }
    
    private static final String[] _strings;

    // Decodes the packed UI string table: two packed sources, each split into
    // length-prefixed chunks that are XOR-decoded with a per-source key.
    static
    {
        String[] s = new String[17];
        java.util.Arrays.fill(s, "");
        int i = 0;

        setSeedValue(125);

        String str = "";
        int s_length = str.length();

        int chunk_l = '\u0009';
        int chunk_w = -1;
        int key = 92;
        boolean lastSource = false;

        while (true)
        {
            chunk_w++;
            if (chunk_w + chunk_l > s_length) break;
            char[] c = str.substring(chunk_w, chunk_w + chunk_l).toCharArray();

            for (int k = 0; k < c.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                c[k] = (char) (c[k] ^ (key ^ mask));
            }

            s[i++] = new String(c).intern();

            chunk_w += chunk_l;
            if (chunk_w < s_length)
            {
                chunk_l = str.charAt(chunk_w);
            }
            else if (!lastSource)
            {
                lastSource = true;
                str = "";
                s_length = str.length();
                chunk_l = '\u0004';
                chunk_w = -1;
                key = 76;
            }
            else
            {
                break;
            }
        }

        _strings = s;
    }

}
