/*
 * Builds the tabbed content of a settings dialog with general, preview, external-application and
 * advanced tabs, loads its input controls from the static Settings fields and writes them back
 * when OK is pressed. The constructor first creates every component, then lays out each tab with
 * GroupLayout, then loads current values and enables or disables controls by licence type. UI
 * scaling is the one value read from AppContext; it is written back to Settings.uiScaling. onOK
 * parses and range-checks the numeric fields in stages and stores into Settings as each stage
 * passes. It closes the enclosing dialog only after every stage succeeds, while onCancel closes it
 * without storing anything.
 */
package app.settings;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import solvazo.AppContext;
import solvazo.Messages;
import solvazo.Settings;

/**
 * Content panel of the settings dialog
 */
public final class SettingsPanel extends javax.swing.JPanel {

    /**
     * Labels, panels and tabs below are private because only the constructor's layout code touches
     * them; the input controls further down have package access instead.
     */
    private JLabel memoryNoteLabel;
    private JLabel dontCheckPathsNote;
    private JPanel previewPanel;
    private JPanel advancedPanel;
    private JPanel externalAppsPanel;
    private JPanel generalPanel;
    private JPanel referenceAreaPanel;
    private JPanel qualityPanel;
    private JButton cancelButton;
    private JButton chooseButton;
    private JButton okButton;
    private JButton resetButton;
    /**
     * Input controls are package-private, so other classes in app.settings can reach them
     * directly. onOK reads each of them back into a Settings field, and the constructor fills each
     * of them from Settings.
     */
    JCheckBox showBuildNumberBox;
    JCheckBox startCountingAtOneBox;
    JCheckBox dontCheckPathsBox;
    JCheckBox opticalKeyframesBox;
    JCheckBox renderSoundBox;
    JCheckBox defaultCropBox;
    JCheckBox showCaptureTimeBox;
    JCheckBox showDurationBox;
    JCheckBox showPreviewReminderBox;
    /**
     * Raw combo boxes holding display strings. onOK reads the selected item's text rather than its
     * index, so the item wording is part of the contract with the constructor and onOK.
     */
    JComboBox languageCombo;
    JComboBox processVersionCombo;
    private JLabel referenceAreaLabel;
    private JLabel fpsLabel;
    private JLabel versionNoteLabel;
    private JLabel logoImageLabel;
    private JLabel noEffectLabel;
    private JLabel threadsLabel;
    private JLabel dngConverterPathLabel;
    private JLabel exifToolPathLabel;
    private JLabel mpegPathLabel;
    private JLabel previewQualityLabel;
    private JLabel commercialLicenseLabel;
    private JLabel recommendedLabel;
    private JLabel recommendedThreadsLabel;
    private JLabel uiScalingLabel;
    private JLabel x1Label;
    private JLabel x2Label;
    private JLabel y1Label;
    private JLabel y2Label;
    private JPanel advancedTab;
    private JPanel externalAppsTab;
    private JPanel generalTab;
    private JPanel previewTab;
    /**
     * Chooses a thread count from 1 to 16. It is only enabled for licences that are both
     * registered and commercial; otherwise it is locked at 4, and that 4 is what OK stores.
     */
    JSlider threadsSlider;
    JTextField fpsField;
    /**
     * Holds the absolute path set by onChooseImage, or an empty string after Reset or a rejected
     * image. It is disabled for non-commercial licences, so the user cannot type into it and only
     * the Choose and Reset buttons change it.
     */
    JTextField logoPathField;
    JTextField dngConverterPathField;
    JTextField exifToolPathField;
    JTextField mpegPathField;
    JTextField previewQualityField;
    JTextField previewWidthField;
    JTextField previewHeightField;
    JTextField uiScalingField;
    /**
     * The four reference-area fields hold fractions of the frame. onOK accepts 0.0 to 1.0 and
     * replaces other values: x1/y1 become 0.0 and x2/y2 become 1.0.
     */
    JTextField x1Field;
    JTextField x2Field;
    JTextField y1Field;
    JTextField y2Field;
    private JTabbedPane tabbedPane;

    /**
     * Builds the panel in three stages: create components, configure and lay them out, then load
     * the current settings. Loading comes last, so placeholder texts and values set during
     * configuration ("0.0", "1", slider 4) are always overwritten. It expects Settings.language
     * and Settings.license to be non-null, because it calls equals and licence queries on them
     * directly.
     */
    public SettingsPanel() {

        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        JLabel changesInfoLabel = new javax.swing.JLabel();
        tabbedPane = new javax.swing.JTabbedPane();
        generalTab = new javax.swing.JPanel();
        generalPanel = new javax.swing.JPanel();
        JLabel processVersionLabel = new javax.swing.JLabel();
        processVersionCombo = new javax.swing.JComboBox();
        languageCombo = new javax.swing.JComboBox();
        JLabel languageLabel = new javax.swing.JLabel();
        versionNoteLabel = new javax.swing.JLabel();
        defaultCropBox = new javax.swing.JCheckBox();
        noEffectLabel = new javax.swing.JLabel();
        fpsField = new javax.swing.JTextField();
        fpsLabel = new javax.swing.JLabel();
        showCaptureTimeBox = new javax.swing.JCheckBox();
        showDurationBox = new javax.swing.JCheckBox();
        startCountingAtOneBox = new javax.swing.JCheckBox();
        showPreviewReminderBox = new javax.swing.JCheckBox();
        uiScalingLabel = new javax.swing.JLabel();
        uiScalingField = new javax.swing.JTextField();
        renderSoundBox = new javax.swing.JCheckBox();
        logoImageLabel = new javax.swing.JLabel();
        logoPathField = new javax.swing.JTextField();
        resetButton = new javax.swing.JButton();
        chooseButton = new javax.swing.JButton();
        previewTab = new javax.swing.JPanel();
        previewPanel = new javax.swing.JPanel();
        previewHeightField = new javax.swing.JTextField();
        previewWidthField = new javax.swing.JTextField();
        JLabel xLabel = new javax.swing.JLabel();
        JLabel dimensionsLabel = new javax.swing.JLabel();
        memoryNoteLabel = new javax.swing.JLabel();
        qualityPanel = new javax.swing.JPanel();
        previewQualityLabel = new javax.swing.JLabel();
        previewQualityField = new javax.swing.JTextField();
        externalAppsTab = new javax.swing.JPanel();
        externalAppsPanel = new javax.swing.JPanel();
        exifToolPathLabel = new javax.swing.JLabel();
        exifToolPathField = new javax.swing.JTextField();
        dngConverterPathLabel = new javax.swing.JLabel();
        dngConverterPathField = new javax.swing.JTextField();
        mpegPathLabel = new javax.swing.JLabel();
        mpegPathField = new javax.swing.JTextField();
        advancedTab = new javax.swing.JPanel();
        advancedPanel = new javax.swing.JPanel();
        dontCheckPathsBox = new javax.swing.JCheckBox();
        dontCheckPathsNote = new javax.swing.JLabel();
        opticalKeyframesBox = new javax.swing.JCheckBox();
        referenceAreaPanel = new javax.swing.JPanel();
        y1Field = new javax.swing.JTextField();
        y2Field = new javax.swing.JTextField();
        x2Label = new javax.swing.JLabel();
        x1Label = new javax.swing.JLabel();
        x1Field = new javax.swing.JTextField();
        x2Field = new javax.swing.JTextField();
        y2Label = new javax.swing.JLabel();
        referenceAreaLabel = new javax.swing.JLabel();
        y1Label = new javax.swing.JLabel();
        showBuildNumberBox = new javax.swing.JCheckBox();
        threadsLabel = new javax.swing.JLabel();
        threadsSlider = new javax.swing.JSlider();
        commercialLicenseLabel = new javax.swing.JLabel();
        recommendedLabel = new javax.swing.JLabel();
        recommendedThreadsLabel = new javax.swing.JLabel();

        // Adds a 10-pixel empty margin on every side between the panel's edge and the tabbed pane
        // and buttons.
        setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Both dialog buttons are wired through anonymous listeners to the private handlers onOK
        // and onCancel further down.
        okButton.setText(Messages.get("OK")); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOK();
            }
        });

        cancelButton.setText(Messages.get("CANCEL")); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCancel();
            }
        });

        // Adds italic to the label's existing style by OR-ing the style flags, which keeps bold if
        // it is already set and keeps the current size.
        changesInfoLabel.setFont(changesInfoLabel.getFont().deriveFont(changesInfoLabel.getFont().getStyle() | java.awt.Font.ITALIC));
        changesInfoLabel.setForeground(new java.awt.Color(153, 255, 51));
        changesInfoLabel.setText(Messages.get("CHANGES.REQUIRE.RESTART")); // NOI18N

        // setName only sets the component's internal name. The visible tab titles come from the
        // addTab calls below, so this string never shows up as a title.
        tabbedPane.setName(Messages.get("PREVIEW.SETTINGS")); // NOI18N

        processVersionLabel.setText(Messages.get("SETTINGS.PROCESS.VERSION")); // NOI18N

        // These exact strings are relied on elsewhere. The constructor selects "LR3" or
        // "LRCC/LR6/LR5/LR4" by value, and onOK checks for "LR5/LR4" inside the selected text.
        // Renaming an item means changing both places.
        processVersionCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "LR3", "LRCC/LR6/LR5/LR4" }));

        // The order matters. The constructor selects indices 1 to 5 for de, es, fr, it and pt, and
        // onOK maps the two-letter prefixes DE, ES, FR, IT and BR back to locale codes. Inserting
        // a language in the middle would shift the constructor's indices.
        languageCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "EN (English)", "DE (Deutsch)", "ES (Español)", "FR (Français)", "IT (Italiano)", "BR (Português Brasileiro)" }));

        languageLabel.setText(Messages.get("SETTINGS.PREFERRED.LANGUAGE")); // NOI18N

        versionNoteLabel.setText(Messages.get("LR3VSLR4.EXPLAIN")); // NOI18N

        defaultCropBox.setText(Messages.get("SET.DEFAULT.CROP")); // NOI18N

        noEffectLabel.setText(Messages.get("HAS.NO.EFFECT.ON.OUTPUT.VIDEO")); // NOI18N

        fpsLabel.setText(Messages.get("FPS_FOR_PLAYBACK_REFERENCE")); // NOI18N

        showCaptureTimeBox.setText(Messages.get("SHOW.CAPTURE.TIME.IN.PREVIEW")); // NOI18N

        showDurationBox.setText(Messages.get("SETTINGS.SHOW.DURATION")); // NOI18N

        startCountingAtOneBox.setText(Messages.get("START.COUNTING.AT.ONE")); // NOI18N

        showPreviewReminderBox.setText(Messages.get("SETTINGS.SHOW.PREVIEW.REMINDER")); // NOI18N

        uiScalingLabel.setText(Messages.get("UI.SCALING")); // NOI18N

        // This is a placeholder only; the load stage replaces it with AppContext's current scaling
        // factor.
        uiScalingField.setText("1");

        renderSoundBox.setText(Messages.get("RENDER.SOUND")); // NOI18N

        logoImageLabel.setText(Messages.get("LOGO.IMAGE")); // NOI18N

        // The logo path field starts empty and disabled. The load stage enables it for commercial
        // licences and fills it only for pro or pro-plus ones.
        logoPathField.setToolTipText("");
        logoPathField.setEnabled(false);

        resetButton.setText(Messages.get("RESET")); // NOI18N
        // Reset starts disabled and follows the same commercial-licence check as Choose in the
        // load stage; when pressed, it calls onReset.
        resetButton.setEnabled(false);
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onReset();
            }
        });

        // Choose opens the image picker in onChooseImage, which validates the file before putting
        // its path into logoPathField.
        chooseButton.setText(Messages.get("CHOOSE")); // NOI18N
        chooseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onChooseImage();
            }
        });

        // GroupLayout requires every component to appear in both the horizontal and the vertical
        // group. If a component is added to only one dimension, an exception is thrown when the
        // panel is laid out. Any new control therefore needs entries in both setHorizontalGroup
        // and setVerticalGroup below.
        javax.swing.GroupLayout generalPanelLayout = new javax.swing.GroupLayout(generalPanel);
        generalPanel.setLayout(generalPanelLayout);
        // Horizontally, the check boxes, the fps row, the label/control rows and the logo label
        // share one left-aligned column. The logo path field and Choose sit in a row aligned to
        // that column's trailing edge, and Reset sits to the right of everything. The fps field is
        // fixed at 49 pixels and the UI scaling field at 130.
        generalPanelLayout.setHorizontalGroup(
            generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(generalPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(generalPanelLayout.createSequentialGroup()
                        .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(renderSoundBox)
                            .addComponent(showPreviewReminderBox)
                            .addComponent(startCountingAtOneBox)
                            .addComponent(showDurationBox)
                            .addComponent(showCaptureTimeBox)
                            .addComponent(defaultCropBox)
                            .addGroup(generalPanelLayout.createSequentialGroup()
                                .addComponent(fpsLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(fpsField, javax.swing.GroupLayout.PREFERRED_SIZE, 49, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(noEffectLabel))
                            .addGroup(generalPanelLayout.createSequentialGroup()
                                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(languageLabel)
                                    .addComponent(processVersionLabel)
                                    .addComponent(uiScalingLabel))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(generalPanelLayout.createSequentialGroup()
                                        .addComponent(processVersionCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(versionNoteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addComponent(uiScalingField, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(languageCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)))
                            .addComponent(logoImageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(generalPanelLayout.createSequentialGroup()
                        .addComponent(logoPathField)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(chooseButton)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resetButton)
                .addContainerGap())
        );

        // Makes Choose and Reset the same width, which is the larger of their two preferred
        // widths.
        generalPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {chooseButton, resetButton});

        // The vertical group decides the on-screen order of rows. Process version comes first,
        // then language, then UI scaling, then the check boxes, the fps row, the reminder and
        // sound boxes, and finally the logo label and path row. This is why the horizontal group
        // can list renderSoundBox first without it appearing at the top.
        generalPanelLayout.setVerticalGroup(
            generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(generalPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(processVersionLabel)
                    .addComponent(processVersionCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(versionNoteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(languageLabel)
                    .addComponent(languageCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(uiScalingLabel)
                    .addComponent(uiScalingField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(defaultCropBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(startCountingAtOneBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(showCaptureTimeBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(showDurationBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(fpsLabel)
                    .addComponent(fpsField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(noEffectLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(showPreviewReminderBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(renderSoundBox)
                .addGap(18, 18, 18)
                .addComponent(logoImageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(logoPathField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(resetButton)
                    .addComponent(chooseButton))
                .addContainerGap(29, Short.MAX_VALUE))
        );

        // Gives the four linked check boxes one common height, the tallest preferred height among
        // them, so their rows are evenly spaced.
        generalPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {startCountingAtOneBox, defaultCropBox, showCaptureTimeBox, showDurationBox});

        javax.swing.GroupLayout generalTabLayout = new javax.swing.GroupLayout(generalTab);
        generalTab.setLayout(generalTabLayout);
        // Keeps the general panel at its preferred width. A trailing gap of at least 172 pixels
        // can grow, so extra dialog width goes to empty space rather than stretching the controls.
        generalTabLayout.setHorizontalGroup(
            generalTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(generalTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(generalPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(172, Short.MAX_VALUE))
        );
        generalTabLayout.setVerticalGroup(
            generalTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(generalTabLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(generalPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The order of the four addTab calls sets the tab order: General, Preview, External
        // applications, Advanced.
        tabbedPane.addTab(Messages.get("GENERAL.SETTINGS"), generalTab); // NOI18N

        // Centered "x" placed between the width and height fields, fixed at 27 pixels wide by the
        // preview layout.
        xLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        xLabel.setText("x");
        xLabel.setToolTipText("");
        xLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);

        dimensionsLabel.setText(Messages.get("SETTINGS.PREVIEW.DIMENSIONS")); // NOI18N

        memoryNoteLabel.setText(Messages.get("SETTINGS.AFFECT.MEMORY")); // NOI18N

        previewQualityLabel.setText(Messages.get("PREVIEW.QUALITY")); // NOI18N

        // The quality sub-panel uses zero leading gaps so its label lines up with the left edge of
        // the other preview rows. Its trailing container gap leaves room after the 59-pixel field.
        javax.swing.GroupLayout qualityPanelLayout = new javax.swing.GroupLayout(qualityPanel);
        qualityPanel.setLayout(qualityPanelLayout);
        qualityPanelLayout.setHorizontalGroup(
            qualityPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(qualityPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(previewQualityLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(previewQualityField, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        qualityPanelLayout.setVerticalGroup(
            qualityPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(qualityPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(qualityPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(previewQualityLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(previewQualityField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0))
        );

        javax.swing.GroupLayout previewPanelLayout = new javax.swing.GroupLayout(previewPanel);
        previewPanel.setLayout(previewPanelLayout);
        // The preview column holds the dimensions row, the memory note and the quality sub-panel,
        // all left-aligned. A trailing gap of at least 509 pixels soaks up extra width.
        previewPanelLayout.setHorizontalGroup(
            previewPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(previewPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(previewPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(previewPanelLayout.createSequentialGroup()
                        .addComponent(dimensionsLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(previewWidthField, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(xLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(previewHeightField, javax.swing.GroupLayout.PREFERRED_SIZE, 67, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(memoryNoteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(qualityPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(509, Short.MAX_VALUE))
        );

        // Linking gives both size fields the larger preferred width. With 65 for width and 67 for
        // height, both end up 67 pixels wide.
        previewPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {previewWidthField, previewHeightField});

        // Vertically, the memory note comes first, then the dimensions row aligned on text
        // baselines, then the quality sub-panel. A gap of at least 297 pixels fills the rest of
        // the tab height.
        previewPanelLayout.setVerticalGroup(
            previewPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(previewPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(memoryNoteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(previewPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(dimensionsLabel)
                    .addComponent(previewWidthField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(xLabel)
                    .addComponent(previewHeightField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(qualityPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(297, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout previewTabLayout = new javax.swing.GroupLayout(previewTab);
        previewTab.setLayout(previewTabLayout);
        previewTabLayout.setHorizontalGroup(
            previewTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(previewTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(previewPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        previewTabLayout.setVerticalGroup(
            previewTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(previewTabLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(previewPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabbedPane.addTab(Messages.get("PREVIEW.SETTINGS"), previewTab); // NOI18N
        // Clears the accessible name of the preview tab component itself; the tab's visible title
        // is the one passed to addTab above.
        previewTab.getAccessibleContext().setAccessibleName("");

        exifToolPathLabel.setText(Messages.get("PATH.TO.EXIFTOOL")); // NOI18N

        dngConverterPathLabel.setText(Messages.get("PATH.TO.DNGCONVERTER")); // NOI18N

        mpegPathLabel.setText(Messages.get("PATH.TO.MPEG")); // NOI18N

        javax.swing.GroupLayout externalAppsPanelLayout = new javax.swing.GroupLayout(externalAppsPanel);
        externalAppsPanel.setLayout(externalAppsPanelLayout);
        // Labels sit in one column and the three path fields in a second column 18 pixels to the
        // right. The mpeg field's preferred width of 688, growing without limit, sets that
        // column's width as the dialog is resized.
        externalAppsPanelLayout.setHorizontalGroup(
            externalAppsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(externalAppsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(externalAppsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(exifToolPathLabel)
                    .addComponent(dngConverterPathLabel)
                    .addComponent(mpegPathLabel))
                .addGap(18, 18, 18)
                .addGroup(externalAppsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(dngConverterPathField)
                    .addComponent(exifToolPathField)
                    .addComponent(mpegPathField, javax.swing.GroupLayout.DEFAULT_SIZE, 688, Short.MAX_VALUE))
                .addContainerGap())
        );
        externalAppsPanelLayout.setVerticalGroup(
            externalAppsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(externalAppsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(externalAppsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(exifToolPathLabel)
                    .addComponent(exifToolPathField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(externalAppsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(dngConverterPathLabel)
                    .addComponent(dngConverterPathField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(externalAppsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(mpegPathLabel)
                    .addComponent(mpegPathField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(307, Short.MAX_VALUE))
        );
        // Gives the three path fields one common height, so each label/field row is the same
        // height.
        externalAppsPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {dngConverterPathField, exifToolPathField, mpegPathField});

        javax.swing.GroupLayout externalAppsTabLayout = new javax.swing.GroupLayout(externalAppsTab);
        externalAppsTab.setLayout(externalAppsTabLayout);
        externalAppsTabLayout.setHorizontalGroup(
            externalAppsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(externalAppsTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(externalAppsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        externalAppsTabLayout.setVerticalGroup(
            externalAppsTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(externalAppsTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(externalAppsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabbedPane.addTab(Messages.get("SETTINGS.EXTERNAL.APPLICATIONS"), externalAppsTab); // NOI18N

        dontCheckPathsBox.setText(Messages.get("DONT.CHECK.PATHNAMES")); // NOI18N

        // Makes the explanatory note italic and 2 points smaller than its base font; for example,
        // a 12-point base becomes 10-point italic.
        dontCheckPathsNote.setFont(dontCheckPathsNote.getFont().deriveFont(dontCheckPathsNote.getFont().getStyle() | java.awt.Font.ITALIC, dontCheckPathsNote.getFont().getSize()-2));
        dontCheckPathsNote.setText(Messages.get("DONT.CHECK.PATHNAMES.EXPLAIN")); // NOI18N

        opticalKeyframesBox.setText(Messages.get("OPTICAL.KEYFRAMES.DETECTION")); // NOI18N
        // Clicking the box calls onOpticalKeyframesDetectionClick. The stored setting itself comes
        // from the box's selected state, which onOK reads when OK is pressed.
        opticalKeyframesBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOpticalKeyframesDetectionClick();
            }
        });

        // Default texts for the reference area (0,0 to 1,1, the whole frame). The load stage
        // replaces them with the stored Settings values.
        y1Field.setText("0.0");

        y2Field.setText("1.0");

        x2Label.setText("x2:");

        x1Label.setText("x1:");

        x1Field.setText("0.0");

        x2Field.setText("1.0");

        y2Label.setText("y2:");

        referenceAreaLabel.setText(Messages.get("DEFAULT_REFERENCE_AREA")); // NOI18N
        referenceAreaLabel.setToolTipText("");

        y1Label.setText("y1:");

        // The reference area is one row: its caption, then x1, y1, x2 and y2 label/field pairs.
        // Zero leading and top gaps let it sit flush inside the advanced panel.
        javax.swing.GroupLayout referenceAreaPanelLayout = new javax.swing.GroupLayout(referenceAreaPanel);
        referenceAreaPanel.setLayout(referenceAreaPanelLayout);
        referenceAreaPanelLayout.setHorizontalGroup(
            referenceAreaPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(referenceAreaPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(referenceAreaLabel)
                .addGap(18, 18, 18)
                .addComponent(x1Label)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(x1Field, javax.swing.GroupLayout.PREFERRED_SIZE, 55, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(y1Label)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(y1Field, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(x2Label)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(x2Field, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(y2Label)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(y2Field, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Links the four coordinate fields to the widest preferred size. x1 asks for 55 pixels and
        // the others for 35, so all four become 55 pixels wide.
        referenceAreaPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {x1Field, x2Field, y1Field, y2Field});

        referenceAreaPanelLayout.setVerticalGroup(
            referenceAreaPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(referenceAreaPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(referenceAreaPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(referenceAreaLabel)
                    .addComponent(x1Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(y1Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(x2Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(y2Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(x1Label)
                    .addComponent(y1Label)
                    .addComponent(x2Label)
                    .addComponent(y2Label))
                .addContainerGap())
        );

        showBuildNumberBox.setText(Messages.get("SHOW.BUILD.NUMBER")); // NOI18N

        threadsLabel.setText(Messages.get("NUMBER.OF.THREADS.FOR.VISUAL.PREVIEW.CREATION")); // NOI18N

        // Uses a font 2 points smaller than the slider's own so that the 16 tick labels fit within
        // its 314-pixel width.
        threadsSlider.setFont(threadsSlider.getFont().deriveFont(threadsSlider.getFont().getSize()-2f));
        threadsSlider.setMajorTickSpacing(1);
        // With a range of 1 to 16, major ticks every 1 and labels painted, every value from 1 to
        // 16 gets a label. Snap-to-ticks keeps the knob on whole values.
        threadsSlider.setMaximum(16);
        threadsSlider.setMinimum(1);
        threadsSlider.setMinorTickSpacing(1);
        threadsSlider.setPaintLabels(true);
        threadsSlider.setPaintTicks(true);
        threadsSlider.setSnapToTicks(true);
        threadsSlider.setToolTipText("");
        // Placeholder value. The load stage replaces it with Settings.previewThreads for licences
        // that are both registered and commercial, and otherwise sets 4 again and disables the
        // slider.
        threadsSlider.setValue(4);

        // The licence note and the two "recommended" labels use the smaller 2-point-reduced font,
        // matching the slider labels.
        commercialLicenseLabel.setFont(commercialLicenseLabel.getFont().deriveFont(commercialLicenseLabel.getFont().getStyle() | java.awt.Font.ITALIC, commercialLicenseLabel.getFont().getSize()-2));
        commercialLicenseLabel.setText(Messages.get("COMMERCIAL.LICENSE.REQUIRED")); // NOI18N

        recommendedLabel.setFont(recommendedLabel.getFont().deriveFont(recommendedLabel.getFont().getSize()-2f));
        recommendedLabel.setText(Messages.get("RECOMMENDED")); // NOI18N

        recommendedThreadsLabel.setFont(recommendedThreadsLabel.getFont().deriveFont(recommendedThreadsLabel.getFont().getSize()-2f));
        // A single space gives the label a text-height size before the real recommended count is
        // set at the end of the constructor. Horizontally it is fixed at 20 pixels.
        recommendedThreadsLabel.setText(" ");
        recommendedThreadsLabel.setToolTipText("");

        javax.swing.GroupLayout advancedPanelLayout = new javax.swing.GroupLayout(advancedPanel);
        advancedPanel.setLayout(advancedPanelLayout);
        // The first column holds the build-number box, the indented path note (21 pixels), and the
        // threads block with the slider 18 pixels to its right. A separate group stretches the
        // optical keyframes box, the path-check box and the reference-area row across the full
        // width.
        advancedPanelLayout.setHorizontalGroup(
            advancedPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(advancedPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(advancedPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(advancedPanelLayout.createSequentialGroup()
                        .addGroup(advancedPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(showBuildNumberBox)
                            .addGroup(advancedPanelLayout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addComponent(dontCheckPathsNote))
                            .addGroup(advancedPanelLayout.createSequentialGroup()
                                .addGroup(advancedPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(threadsLabel)
                                    .addGroup(advancedPanelLayout.createSequentialGroup()
                                        .addGap(50, 50, 50)
                                        .addComponent(recommendedLabel)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(recommendedThreadsLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(commercialLicenseLabel)))
                                .addGap(18, 18, 18)
                                .addComponent(threadsSlider, javax.swing.GroupLayout.PREFERRED_SIZE, 314, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(advancedPanelLayout.createSequentialGroup()
                        .addGroup(advancedPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(opticalKeyframesBox, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(dontCheckPathsBox, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(referenceAreaPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())))
        );
        // Top to bottom: the reference area, the threads block (label over the recommended/licence
        // line, centered against the slider), the path-check box with its note, then optical
        // keyframes and show build number. A gap of at least 174 pixels fills the remaining
        // height.
        advancedPanelLayout.setVerticalGroup(
            advancedPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(advancedPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(referenceAreaPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(advancedPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addGroup(advancedPanelLayout.createSequentialGroup()
                        .addComponent(threadsLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(advancedPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(recommendedThreadsLabel)
                            .addComponent(recommendedLabel)
                            .addComponent(commercialLicenseLabel)))
                    .addComponent(threadsSlider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(dontCheckPathsBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dontCheckPathsNote)
                .addGap(18, 18, 18)
                .addComponent(opticalKeyframesBox)
                .addGap(18, 18, 18)
                .addComponent(showBuildNumberBox)
                .addContainerGap(174, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout advancedTabLayout = new javax.swing.GroupLayout(advancedTab);
        advancedTab.setLayout(advancedTabLayout);
        advancedTabLayout.setHorizontalGroup(
            advancedTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(advancedTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(advancedPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        advancedTabLayout.setVerticalGroup(
            advancedTabLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(advancedTabLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(advancedPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabbedPane.addTab(Messages.get("ADVANCED.SETTINGS"), advancedTab); // NOI18N

        // The tabbed pane fills the top. Below it, one row has the restart note at the left and OK
        // and Cancel at the right, separated by a gap that grows to take any spare width.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(changesInfoLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane))
        );

        // OK asks for 60 pixels, but linking makes OK and Cancel both as wide as the wider of the
        // two. The later call does the same for their heights.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton)
                    .addComponent(changesInfoLabel)))
        );

        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {cancelButton, okButton});

        // The load stage starts here. From this point, every control shows the current stored
        // value instead of its setup placeholder.
        previewWidthField.setText(String.valueOf(Settings.previewWidth));
        previewHeightField.setText(String.valueOf(Settings.previewHeight));
        previewQualityField.setText(String.valueOf(Settings.previewQuality));

        /* Process version */
        if(Settings.preferredProcessVersion >= 6.6) {
            processVersionCombo.getModel().setSelectedItem("LRCC/LR6/LR5/LR4");
        } else {
            processVersionCombo.getModel().setSelectedItem("LR3");
        }

        // Maps the stored locale code to a combo index in the item order set above. Any other code
        // falls through to index 0 (English), and onOK then stores en_US. For example, a stored
        // "nl_NL" becomes "en_US" once OK is pressed.
        if(Settings.language.equals("de_DE")) {
            languageCombo.setSelectedIndex(1);

        } else if(Settings.language.equals("es_ES")) {
            languageCombo.setSelectedIndex(2);

        } else if(Settings.language.equals("fr_FR")) {
            languageCombo.setSelectedIndex(3);

        } else if(Settings.language.equals("it_IT")) {
            languageCombo.setSelectedIndex(4);

        } else if(Settings.language.equals("pt_BR")) {
            languageCombo.setSelectedIndex(5);

        } else {
            languageCombo.setSelectedIndex(0);
        }

        defaultCropBox.setSelected(Settings.setDefaultCrop);
        fpsField.setText(String.valueOf(Settings.playbackFps));
        x1Field.setText(String.valueOf(Settings.referenceAreaX1));
        y1Field.setText(String.valueOf(Settings.referenceAreaY1));
        x2Field.setText(String.valueOf(Settings.referenceAreaX2));
        y2Field.setText(String.valueOf(Settings.referenceAreaY2));
        dontCheckPathsBox.setSelected(Settings.dontCheckPathnames);
        showPreviewReminderBox.setSelected(Settings.showPreviewReminder);
        showCaptureTimeBox.setSelected(Settings.showCaptureTime);
        showDurationBox.setSelected(Settings.showDuration);
        startCountingAtOneBox.setSelected(Settings.startCountingAtOne);
        opticalKeyframesBox.setSelected(Settings.opticalKeyframesDetection);
        exifToolPathField.setText(Settings.exifToolPath);
        // The DNG converter path is read through a getter here and written back through
        // setDngConverterPath in onOK, unlike the other two paths, which are plain static fields.
        dngConverterPathField.setText(Settings.getDngConverterPath());
        mpegPathField.setText(Settings.mpegPath);
        // Shows the scaling currently in effect from AppContext. onOK writes the edited value to
        // Settings.uiScaling, and the restart note at the bottom of the dialog says changes take
        // effect after a restart.
        uiScalingField.setText(String.valueOf(AppContext.getInstance().getUiScaling()));
        renderSoundBox.setSelected(Settings.renderSound);
        // Choose, Reset and the logo path field are usable only with a commercial licence. For
        // other licences they stay disabled, so the logo path cannot be changed.
        chooseButton.setEnabled(Settings.license.isCommercial());
        logoPathField.setEnabled(Settings.license.isCommercial());
        resetButton.setEnabled(Settings.license.isCommercial());

        // The stored logo path is shown only for pro or pro-plus licences. Otherwise the field
        // stays empty, and because onOK copies the field unconditionally, pressing OK stores an
        // empty logo path.
        if(Settings.license.isPro() || Settings.license.isProPlus()) {
            logoPathField.setText(Settings.logoImagePath);
        }

        showBuildNumberBox.setSelected(Settings.showBuildNumber);

        /* Threads setup */
        if(Settings.license.isRegistered() && Settings.license.isCommercial()) {
            threadsSlider.setValue(Settings.previewThreads);

        } else {
            threadsSlider.setEnabled(false);
            threadsSlider.setValue(4);
        }

        /* Fix ok button size */
        okButton.setMinimumSize(new Dimension(AppContext.getInstance().scale(okButton.getMinimumSize().width), okButton.getMinimumSize().height));
        // Fills the placeholder label with the stored recommended thread count, shown next to the
        // "recommended" caption under the threads label.
        recommendedThreadsLabel.setText(String.valueOf(Settings.recommendedThreads));
    }

    /**
     * Validates and stores in stages: preview size and quality with fps, then UI scaling, then
     * process version, language and crop, then the reference area, then everything else. Each
     * failing stage shows a message and returns, leaving the dialog open. Values stored by stages
     * that already passed stay in Settings.
     */
    private void onOK() {
        int previewWidth, previewHeight, previewQuality;
        try {
            // Integer.parseInt rejects empty text, surrounding spaces and decimals such as
            // "640.0". Any one of these in the three fields shows the message before anything has
            // been stored. No range check applies to these three values.
            previewWidth = Integer.parseInt(previewWidthField.getText());
            previewHeight = Integer.parseInt(previewHeightField.getText());
            previewQuality = Integer.parseInt(previewQualityField.getText());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, Messages.get("PLEASE.ENTER.A.NUMBER"));
            return;
        }

        int fps;
        try {
            fps = Integer.parseInt(fpsField.getText());
            // Accepts 5 to 60 inclusive. Out-of-range input such as "4" or "61" is turned into a
            // NumberFormatException, so it gets the same message as non-numeric text.
            if (fps < 5 || fps > 60) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, Messages.get("PLEASE.ENTER.A.NUMBER.FOR.FPS"));
            return;
        }
        // The preview values are stored only once the fps passes too.
        Settings.previewWidth = previewWidth;
        Settings.previewHeight = previewHeight;
        Settings.previewQuality = previewQuality;
        Settings.playbackFps = fps;

        float uiScaling;
        try {
            uiScaling = Float.parseFloat(uiScalingField.getText());
            // Accepts factors from 1.0 to 3.0 inclusive; for example, "1.5" passes and "0.5" or
            // "3.5" are rejected. A rejection here returns after preview size, quality and fps
            // have already been written to Settings, leaving only the scaling unchanged.
            if (uiScaling < 1.0F || uiScaling > 3.0F) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, Messages.get("PLEASE.ENTER.CORRECT.FACTOR"));
            return;
        }
        Settings.uiScaling = uiScaling;

        // An item containing "LR5/LR4" stores 6.6, and any other item stores 5.7. The
        // constructor's 6.6 threshold turns these back into the same combo selection.
        if (processVersionCombo.getModel().getSelectedItem().toString().contains("LR5/LR4")) {
            Settings.preferredProcessVersion = 6.6;
        } else {
            Settings.preferredProcessVersion = 5.7;
        }

        // Matches on the display text's two-letter prefix. "BR (Português Brasileiro)" maps to
        // pt_BR, and any text without a listed prefix, including the English item, maps to en_US.
        if (languageCombo.getModel().getSelectedItem().toString().startsWith("DE")) {
            Settings.language = "de_DE";
        } else if (languageCombo.getModel().getSelectedItem().toString().startsWith("ES")) {
            Settings.language = "es_ES";
        } else if (languageCombo.getModel().getSelectedItem().toString().startsWith("FR")) {
            Settings.language = "fr_FR";
        } else if (languageCombo.getModel().getSelectedItem().toString().startsWith("IT")) {
            Settings.language = "it_IT";
        } else if (languageCombo.getModel().getSelectedItem().toString().startsWith("BR")) {
            Settings.language = "pt_BR";
        } else {
            Settings.language = "en_US";
        }

        // The crop flag is stored before the reference area is parsed, so a reference-area parse
        // failure below still leaves this value saved.
        Settings.setDefaultCrop = defaultCropBox.isSelected();

        /* Reference area: values outside 0..1 fall back to the full frame */
        try {
            // Each coordinate is parsed and stored in turn. If x1 is "1.5", it is out of range and
            // stored as 0.0. If y1 cannot be parsed, x1 has already been stored when the message
            // appears. No check relates x1 to x2 or y1 to y2.
            float x1 = Float.parseFloat(x1Field.getText());
            if (x1 >= 0.0F && x1 <= 1.0F) {
                Settings.referenceAreaX1 = x1;
            } else {
                Settings.referenceAreaX1 = 0.0F;
            }
            float y1 = Float.parseFloat(y1Field.getText());
            if (y1 >= 0.0F && y1 <= 1.0F) {
                Settings.referenceAreaY1 = y1;
            } else {
                Settings.referenceAreaY1 = 0.0F;
            }
            float x2 = Float.parseFloat(x2Field.getText());
            if (x2 >= 0.0F && x2 <= 1.0F) {
                Settings.referenceAreaX2 = x2;
            } else {
                Settings.referenceAreaX2 = 1.0F;
            }
            float y2 = Float.parseFloat(y2Field.getText());
            if (y2 >= 0.0F && y2 <= 1.0F) {
                Settings.referenceAreaY2 = y2;
            } else {
                Settings.referenceAreaY2 = 1.0F;
            }
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, Messages.get("PLEASE.ENTER.A.NUMBER"));
            return;
        }

        // The remaining values are copied from the controls without validation. This includes the
        // three path fields, which are stored as typed, and the logo path exactly as left by the
        // Choose or Reset button.
        Settings.dontCheckPathnames = dontCheckPathsBox.isSelected();
        Settings.opticalKeyframesDetection = opticalKeyframesBox.isSelected();
        Settings.showPreviewReminder = showPreviewReminderBox.isSelected();
        Settings.showCaptureTime = showCaptureTimeBox.isSelected();
        Settings.showDuration = showDurationBox.isSelected();
        Settings.startCountingAtOne = startCountingAtOneBox.isSelected();
        Settings.exifToolPath = exifToolPathField.getText();
        Settings.setDngConverterPath(dngConverterPathField.getText());
        Settings.mpegPath = mpegPathField.getText();
        Settings.renderSound = renderSoundBox.isSelected();
        Settings.logoImagePath = logoPathField.getText();
        Settings.showBuildNumber = showBuildNumberBox.isSelected();
        // Stores the slider position even when the slider is disabled, which for licences that are
        // not both registered and commercial is always 4.
        Settings.previewThreads = threadsSlider.getValue();

        // The panel must be inside a JDialog: the ancestor is hidden first, then cast and
        // disposed. A different top-level container would make the cast throw after the window was
        // already hidden.
        getTopLevelAncestor().setVisible(false);
        ((JDialog) getTopLevelAncestor()).dispose();
    }

    /**
     * Closes the dialog the same way as OK but writes nothing. Edits made in the controls are
     * discarded, because Settings is only changed in onOK.
     */
    private void onCancel() {
        getTopLevelAncestor().setVisible(false);
        ((JDialog) getTopLevelAncestor()).dispose();
    }

    /**
     * Only clears the field. The empty logo path reaches Settings.logoImagePath when OK is
     * pressed, and Cancel keeps the old value.
     */
    private void onReset() {
        logoPathField.setText("");
    }

    /**
     * Lets the user pick a logo image, filtered by ImageFileFilter. If the chooser is cancelled,
     * nothing changes. A selected file is accepted only if it can be decoded and fits within 600
     * by 400 pixels; otherwise an error is shown and the field is cleared.
     */
    private void onChooseImage() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new ImageFileFilter());
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            boolean invalid = false;
            BufferedImage image = null;
            try {
                // ImageIO.read returns null when no installed reader understands the file.
                // Together with the swallowed IOException, both unreadable and unsupported files
                // end up as a null image.
                image = ImageIO.read(selectedFile);
            } catch (IOException e) {
                // an unreadable file is rejected below
            }
            // Both limits are inclusive. A 600 by 400 image is accepted, while an image 601 pixels
            // wide or 401 pixels tall is rejected, as is a null image.
            if (image == null || image.getWidth() > 600 || image.getHeight() > 400) {
                invalid = true;
            }
            if (!invalid) {
                logoPathField.setText(selectedFile.getAbsolutePath());
                return;
            }
            JOptionPane.showMessageDialog(this, Messages.get("IMAGE.INVALID.OR.TO.BIG"), Messages.get("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            // A rejected choice also clears any previously accepted path, so the field is left
            // empty rather than keeping the earlier logo.
            logoPathField.setText("");
        }
    }

    private static void onOpticalKeyframesDetectionClick() {
    }
}
