/*
 * Lets the user pick one of three look-and-feel options, stored in the settings as codes 1
 * (alloy), 2 (java) and 3 (native). loadSelection sets the radio buttons from the stored code,
 * isModified compares the selection with it, and applySelection writes it back to the in-memory
 * settings.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.config.ProfilerSettings;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel where the user can choose the look and feel of the ZendeNo frontend.
 */
public class LookAndFeelPanel extends JPanel
{
  private JRadioButton         alloyRadio;
  private JRadioButton         javaRadio;
  private JRadioButton         nativeRadio;
  private ButtonGroup          lookAndFeelGroup;

  public LookAndFeelPanel()
  {
    createRadioButtons();
    layoutButtons();
  }

  public void loadSelection()
  {
    ApplicationContext _appCtx = ApplicationContext.getInstance();
    // A stored code outside 1 to 3 leaves every radio button unselected.
    int _laf = _appCtx.getSettings().getLookAndFeel();
    
    alloyRadio.setSelected(_laf == 1);
    javaRadio.setSelected(_laf == 2);
    nativeRadio.setSelected(_laf == 3);
  }
  
  public boolean applySelection()
  {
    // Writes the new code only when it differs and always reports success.
    int _laf = selectedLookAndFeel();

    ApplicationContext _appCtx = ApplicationContext.getInstance();
    ProfilerSettings _settings = _appCtx.getSettings();
    if (_laf != _settings.getLookAndFeel())
    {
      _settings.setLookAndFeel(_laf); 
    }

    return true;
  }

  public boolean isModified()
  {
    ApplicationContext _appCtx = ApplicationContext.getInstance();
    ProfilerSettings _settings = _appCtx.getSettings();
    
    int _laf = selectedLookAndFeel();
    return _laf != _settings.getLookAndFeel();
  }

  private int selectedLookAndFeel()
  {
    // Starts from the stored code, so with no radio selected the stored value comes back and
    // isModified is false.
    int _laf = ApplicationContext.getInstance().getSettings().getLookAndFeel();
    if (alloyRadio.isSelected())
    {
      _laf = 1;
    }
    else if (javaRadio.isSelected())
    {
      _laf = 2;
    }
    else if (nativeRadio.isSelected())
    {
      _laf = 3;
    }
    
    return _laf;
  }

  private void createRadioButtons()
  {
    alloyRadio = new JRadioButton("Alloy look and feel");
    javaRadio = new JRadioButton("Java look and feel");
    nativeRadio = new JRadioButton("Native look and feel");

    // The button group allows at most one of the three to be selected.
    lookAndFeelGroup = new ButtonGroup();
    lookAndFeelGroup.add(alloyRadio);
    lookAndFeelGroup.add(javaRadio);
    lookAndFeelGroup.add(nativeRadio);
  }

  private void layoutButtons()
  {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    
    // Bock mit Look and Feel Radiobuttons
    add(alloyRadio);
    add(javaRadio);
    add(nativeRadio);
  }
}
