/*
 * Base dialog in which the user opens, saves or manages NamedItem objects shown in a ChooserList.
 * showDialog stores the mode and items, shows the dialog and, once setVisible returns, packs the
 * selection, the typed name and the possibly edited item list into a ChooseResult. The list calls
 * back into the dialog to refresh the OK button, to mark edits, to confirm on double click and to
 * get item names and icons. Subclasses supply only the item wording and icon.
 */
package com.A.A.B.chooser;

import com.ui.AppDialogs;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.ThemedDialog;
import com.ui.widgets.YesNo;
import com.ui.platform.TextUtil;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class ChooserDialog<T extends NamedItem> extends ButtonDialog {
	private static final int DEFAULT_WIDTH = 400;
	private static final int DEFAULT_HEIGHT = 400;
	private ChooserList<T> list;
	private ChooseMode mode = ChooseMode.OPEN;
	private boolean modified;

	//------------------------------------------------------------------------
	// Construction
	//------------------------------------------------------------------------
	public ChooserDialog(ThemedDialog owner) {
		super(owner);
		initDialog();
	}

	public ChooserDialog(BaseFrame owner) {
		super(owner);
		initDialog();
	}

	//------------------------------------------------------------------------
	// Public
	//------------------------------------------------------------------------
	protected abstract String itemName(boolean plural);
	protected abstract Icon getItemIcon();

	/**
	 * Order matters: initialize must store the mode first, because the list's field visibility,
	 * its initial focus and the OK button state all read it.
	 */
	public ChooseResult<T> showDialog(ChooseMode mode, List<T> items) {
		initialize(mode, items);
		setVisible(true);
		return buildResult();
	}

	private ChooseResult<T> buildResult() {
		// Leaving without OK yields no name or item, so the result reports isEmpty and callers only get
		// the possibly edited item list.
		if(!isConfirmed())
			return new ChooseResult<>(null, null, list.getItems());
		else {
			// With no single selection, for instance in SAVE after typing, since focusing the name
			// field clears the selection, the item is looked up by the typed name; a new name
			// leaves item null with a non-null name.
			T item = list.getSelectedItem();
			String name = list.getNameText();
			if(item == null)
				item = list.findByName(name);
			return new ChooseResult<>(name, item, list.getItems());
		}
	}

	private void initialize(ChooseMode mode, List<T> items) {
		this.mode = mode;
		// Reset on each showing, so isModified reports only edits made during this run.
		modified = false;

		list.setItems(items);
		list.updateVisibility();

		String s = getModeText(mode);
		// SHOW titles the dialog with the plural item name, while other modes join the mode text
		// with the singular name.
		if(mode == ChooseMode.SHOW)
			setTitle("Manage Existing " + TextUtil.capitalizeWords(itemName(true)));
		else
			setTitle(TextUtil.capitalizeWords(s + ' ' + itemName(false)));
		getOkButton().setText(s);
		updateOkButton();
	}

	public ChooseMode getMode() {
		return mode;
	}

	/**
	 * Called from the list's onItemsChanged; stays set until the next showDialog.
	 */
	public void markModified() {
		modified = true;
	}

	public boolean isModified() {
		return modified;
	}

	//------------------------------------------------------------------------
	// Internal
	//------------------------------------------------------------------------
	/** The title until showDialog sets the one of its mode, e.g. "Filter Templates". */
	@Override
	protected String getDialogTitle() {
		return TextUtil.capitalizeWords(itemName(true));
	}

	protected String getHeaderText() {
		return "";
	}

	@Override
	protected int getBaseWidth() {
		return DEFAULT_WIDTH;
	}

	@Override
	protected int getBaseHeight() {
		return DEFAULT_HEIGHT;
	}

	@Override
	protected void createButtons() {
		super.createButtons();
		// createContent adds this list and the shown listener uses it, so the list must exist
		// before either runs.
		list = createChooserList();
	}

	@Override
	protected void addListeners() {
		super.addListeners();

		// Focus is set on every showing according to the mode: the list for OPEN, the name field
		// for SAVE.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				list.requestInitialFocus();
			}
		});
	}

	protected ChooserList<T> createChooserList() {
		return new ChooserList<>(this);
	}

	@Override
	protected JComponent createContent() {
		JPanel panel = new JPanel(new MigLayout("insets 3", "[fill, grow]", "[fill, grow]"));
		panel.add(list);
		return panel;
	}

	@Override
	protected void confirm() {
		String s = itemName(false);
		// In the save mode ask before overwriting an item with the same name
		if(mode == ChooseMode.SAVE && list.isNameTaken()) {
			// Answering NO returns without calling super.confirm, so the dialog is not confirmed;
			// any other answer falls through.
			if(YesNo.NO == AppDialogs.getInstance().showQuestion(
					this, TextUtil.capitalizeFirst(TextUtil.indefiniteArticle(s)) + " " + s + " with the selected name already exists. Do you want to overwrite it?",
					YesNo.YES, YesNo.NO, 3))
				return;
		}
		super.confirm();
	}

	/**
	 * Called from initialize, from list selection changes and, deferred, from name-field
	 * keystrokes. OPEN needs exactly one selected item, SAVE a name that is non-empty after
	 * trimming, and SHOW is always enabled.
	 */
	protected void updateOkButton() {
		boolean enabled;
		switch(mode) {
			case OPEN:
				enabled = list.getSelectedItem() != null;
				break;
			case SAVE:
				enabled = list.getNameText().length() > 0;
				break;
			case SHOW:
				enabled = true;
				break;
			default:
				enabled = false;
		}
		getOkButton().setEnabled(enabled);
	}

	/**
	 * Overridable source of both the OK button text and the mode word in the title.
	 */
	protected String getModeText(ChooseMode mode) {
		return mode.toString();
	}
}
