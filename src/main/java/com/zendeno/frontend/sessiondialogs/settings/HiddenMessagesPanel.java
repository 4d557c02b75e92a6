/*
 * Lists the warning configurations that are currently disabled as a checkbox list, and on confirm
 * re-enables the checked ones and saves settings. The list is rebuilt from the settings each time
 * the dialog is shown, so messageModel is set only after the first setVisible(true). createContent
 * adds the scroll pane built in createButtons, so the base dialog must create the buttons before
 * the content.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.ui.widgets.ButtonDialog;
import com.ui.widgets.ThemedDialog;
import com.A.A.B.tree.CheckedListModel;
import com.jidesoft.swing.CheckBoxList;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.config.WarningConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog listing the hidden messages, so that selected ones can be shown again.
 */
public class HiddenMessagesPanel extends ButtonDialog
{
  /**
   * Help key returned to the base dialog for its help link.
   */
  private static final String miscSettingsKey = "zendeno.generalSettings.misc";

  private CheckBoxList messageList;
  private JScrollPane  scrollPane;
  private CheckedListModel<WarningConfig> messageModel;

  public HiddenMessagesPanel(ThemedDialog owner)
  {
    super(owner);
    
    initDialog();
  }
  
  protected String getHelpKey()
  {
    return miscSettingsKey;
  }

  protected String getDialogTitle()
  {
    return "Show Hidden Messages";
  }

  protected void createButtons()
  {
    super.createButtons();

    messageList = new CheckBoxList();
    scrollPane = new JScrollPane(messageList);    
  }

  protected JComponent createContent()
  {
    JPanel _panel = new JPanel(new MigLayout("", "[grow]", "[][grow]"));

    JLabel _label = new JLabel("Show selected hidden messages in the future:");
    _panel.add(_label, "wrap");

    _panel.add(scrollPane, "grow, wrap");

    return _panel;
  }

  protected int getBaseWidth()
  {
    return 400;
  }
  
  protected int getBaseHeight()
  {
    return 300;
  }

  protected void confirm()
  {
    super.confirm();
    
    // enable the checked hidden messages
    for (WarningConfig _config : messageModel.getCheckedItems())
    {
      _config.setEnabled(true);      
    }
    
    // save
    ApplicationContext.getInstance().saveSettings();
  }

  public void setVisible(boolean _visible)
  {
    if (_visible)
    {
      // Reloading before each showing makes the list reflect messages hidden since it was last
      // opened.
      loadHiddenMessages();
    }
    
    super.setVisible(_visible);
  }

  private void loadHiddenMessages()
  {
    List<WarningConfig> _hiddenMessages = new ArrayList<WarningConfig>();
    
    // Picks out the disabled entries among all values of the message flags map.
    Collection<WarningConfig> _values = ApplicationContext.getInstance().getSettings().getMessageFlagsMap().values();
    for (WarningConfig _config : _values)
    {
      if (!_config.isEnabled())
      {
        _hiddenMessages.add(_config);
      }
    }
    
    messageModel = new CheckedListModel<WarningConfig>(_hiddenMessages, messageList);
    messageList.setModel(messageModel);
  }
}
