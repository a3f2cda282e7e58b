/*
 * A tabbed dialog that shows one tab per TabbedItem passed in: a field, an object and any number
 * of casts. The selected tab drives the preview, name, cost and info text, and up to three command
 * buttons labelled from that item's commands. There are four tab buttons. With more than four
 * items, the fourth button is hidden and the arrows scroll a window of three. Picking a command
 * stores its label and closes the dialog; closeComplete then runs that command on the selected
 * tab. Cancel closes without running anything.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.lib.view.parts.SelectButton;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;
import jp.dorrevex.zooparkclassic.data.Item;
import jp.dorrevex.zooparkclassic.data.TabbedItem;

public class TabDialog extends ZooDialog {

	public static final String PARAMS_FIELD = "field";
	public static final String PARAMS_OBJECT = "object";
	public static final String PARAMS_CASTS = "casts";
	/**
	 * Vertical offset of the window, passed to the superclass. The Cancel button is placed
	 * relative to it.
	 */
	private static final int WINDOW_Y = 250;
	private Button[] cmdBt;
	/**
	 * Holds items in the order field, object, then the tabbable casts. Tab numbers and selectTab
	 * index into this list.
	 */
	private ArrayList<TabbedItem> tabs = new ArrayList<TabbedItem>();
	/**
	 * Absolute index into tabs, not a button slot. The visible slot is selectTab - tabScroll.
	 */
	private int selectTab;
	private SelectButton[] tabBt;
	private Button leftBt;
	private Button rightBt;
	private Button cancelBt;

	private Image tabImg;
	private Image tabPressImg;
	private Image btImg;
	private Image btPressImg;

	/**
	 * Stays null unless a command button was clicked. A null value makes closeComplete do nothing.
	 */
	private String choiceCommand;
	private String sCOST_LABEL;
	private String sINFO_LABEL;
	/**
	 * Index in tabs of the item shown on the first tab button.
	 */
	private int tabScroll;

	public TabDialog(Game game) {
		super(game, R.drawable.window_tab, WINDOW_Y);
	}

	@Override
	public void onDialogCreate(HashMap<String, Object> nextParam) {

		// Cleared first, so items from an earlier onDialogCreate call do not carry over.
		tabs.clear();
		// Unlike the other dialogs, nextParam is read without a null check, so callers must pass a
		// map.
		if (nextParam.get(PARAMS_FIELD) != null) {
			tabs.add((TabbedItem) nextParam.get(PARAMS_FIELD));
			selectTab = 0;
		}
		if (nextParam.get(PARAMS_OBJECT) != null) {
			TabbedItem item = (TabbedItem) nextParam.get(PARAMS_OBJECT);
			if (item.canTabbed()) {
				tabs.add(item);
				// Any tabbable object or cast sets selectTab to 1, selecting the second entry. The
				// field stays selected only when no object or cast qualifies.
				selectTab = 1;
			}
		}
		// instanceof rejects both a missing value and a non-array. Each element must be a
		// TabbedItem, or the cast throws.
		if (nextParam.get(PARAMS_CASTS) instanceof Object[]) {
			Object[] casts = (Object[]) nextParam.get(PARAMS_CASTS);
			for (int i = 0; i < casts.length; i++) {
				TabbedItem item = (TabbedItem) casts[i];
				if (item.canTabbed()) {
					tabs.add(item);
					selectTab = 1;
				}
			}
		}

		this.tabImg = this.createImage(R.drawable.bt_tab);
		this.tabPressImg = this.createImage(R.drawable.bt_tab_press);
		this.btImg = this.createImage(R.drawable.short_button1);
		this.btPressImg = this.createImage(R.drawable.short_button2);
		this.sCOST_LABEL = Translator.translate(R.string.label_cost);
		this.sINFO_LABEL = Translator.translate(R.string.label_info);
		this.tabBt = new SelectButton[4];
		SelectButton.SelectGroup group = new SelectButton.SelectGroup();
		for (int i = 0; i < tabBt.length; i++) {
			tabBt[i] = new SelectButton(tabImg, tabPressImg, 0, 10,
					Color.rgb(255, 240, 240), Color.rgb(80, 0, 0), group);
			// The tab buttons sit in one row, starting 30 px inside the window's left edge and
			// spaced by the button width plus 10.
			tabBt[i].setLocation(getWindowX() + 30
					+ (tabImg.getWidth() + 10) * i, getWindowY() + 30);
			tabBt[i].setPartsListener(this);
			addParts(tabBt[i]);
		}
		this.cmdBt = new Button[3];
		for (int i = 0; i < cmdBt.length; i++) {
			cmdBt[i] = new Button(btImg);
			cmdBt[i].initPress(btPressImg, 0, 10, Color.rgb(255, 240, 240),
					Color.rgb(80, 0, 0));
			// cmdBt[0] is the rightmost button and higher indices move left. This is why
			// refreshPage fills them in reverse.
			cmdBt[i].setLocation(getWindowX() + getWindowWidth() - 30
					- btImg.getWidth() - (btImg.getWidth() + 10) * i,
					getWindowY() + getWindowHeight() - 30 - btImg.getHeight());
			cmdBt[i].setPartsListener(this);
			addParts(cmdBt[i]);
		}
		this.cancelBt = new Button(createImage(R.drawable.button1));
		cancelBt.initPress(createImage(R.drawable.button2), 0, 10,
				Color.rgb(255, 240, 240), Color.rgb(80, 0, 0));
		cancelBt.initLabel(Translator.translate(R.string.label_cancel),
				cancelBt.getWidth() / 2, cancelBt.getHeight() / 2, 40,
				Color.rgb(255, 240, 240), 2, Color.rgb(80, 0, 0), 10);
		cancelBt.setLocation((getWidth() - cancelBt.getWidth()) / 2,
				getWindowHeight() + WINDOW_Y + 20);
		cancelBt.setPartsListener(this);
		addParts(cancelBt);
		// refreshPage, called at the end of this method, replaces this label or hides the button.
		cmdBt[0].initLabel(Translator.translate(R.string.label_cancel),
				btImg.getWidth() / 2, btImg.getHeight() / 2, 40,
				Color.rgb(255, 240, 240), 2, Color.rgb(80, 0, 0), 10);

		this.leftBt = new Button(createImage(R.drawable.arrow_left));
		leftBt.initPress(createImage(R.drawable.arrow_left_press));
		// The arrows take the fourth tab slot, right of the third button. refreshButton hides that
		// slot whenever the arrows are shown.
		leftBt.setLocation(tabBt[2].getX() + tabBt[2].getWidth() + 10,
				tabBt[0].getY() + (tabBt[0].getHeight() - leftBt.getHeight())
						/ 2);
		leftBt.setPartsListener(this);
		addParts(leftBt);
		this.rightBt = new Button(createImage(R.drawable.arrow_right));
		rightBt.initPress(createImage(R.drawable.arrow_right_press));
		rightBt.setLocation(leftBt.getX() + leftBt.getWidth() + 10,
				leftBt.getY());
		rightBt.setPartsListener(this);
		addParts(rightBt);

		choiceCommand = null;
		tabScroll = 0;
		// Both refresh methods need every button built. initTextView has to come before
		// refreshPage, which writes into the text view.
		refreshButton();
		initTextView(36, 492, 672, 216);

		refreshPage();
	}

	@Override
	public void onDialogLoop() {
	}

	@Override
	public void closeComplete() {
		// Runs the command on whichever tab is selected at the moment the dialog finishes closing.
		if (choiceCommand != null)
			getSelectTab().doCommand(choiceCommand);
	}

	@Override
	public void onPaint(Graphics g) {
		// Assumes tabs is non-empty, because getSelectTab indexes the list.
		Item item = getSelectItem();
		// Anti-aliasing is switched off only around the preview and restored before the text is
		// drawn.
		g.setAntiAlias(false);
		item.paintPreview(g, getWindowX() + 544, 554, 4,
				getGame().getMap());
		g.setAntiAlias(true);

		g.setFont(40, 1);
		g.setColor(Color.BLACK);
		g.drawStringAutoSize(item.getName(), getWindowX() + 192, 458, 40,
				660, Graphics.CENTER);

		g.drawStringAutoSize(sCOST_LABEL, getWindowX() + 66, 556, 40,
				252, Graphics.LEFT | Graphics.VERTICAL_CENTER);

		g.drawString("" + item.getCost(), getWindowX() + 318, 624, Graphics.RIGHT | Graphics.VERTICAL_CENTER);

		g.drawStringAutoSize(sINFO_LABEL, getWindowX() + 66, 710, 40,
				252, Graphics.LEFT | Graphics.VERTICAL_CENTER);
	}

	public TabbedItem getSelectTab() {
		return tabs.get(selectTab);
	}

	private Item getSelectItem() {
		return getSelectTab().getTabItem();
	}

	@Override
	public void buttonClicked(Parts parts, int x, int y, boolean isLongPress) {
		playBtSe();

		if (leftBt.equals(parts)) {
			tabScroll = Math.max(tabScroll - 1, 0);
			refreshButton();
		} else if (rightBt.equals(parts)) {
			// The arrows show only with more than four items, so this upper bound is at least 2.
			// With 6 items, tabScroll ranges over 0..3, and at 3 the slots show items 3 to 5.
			tabScroll = Math.min(tabScroll + 1, tabs.size() - 3);
			refreshButton();
		} else {
			for (int i = 0; i < tabBt.length; i++) {
				if (tabBt[i].equals(parts)) {
					// Turns the clicked slot back into an absolute index by adding the scroll
					// offset.
					selectTab = tabScroll + i;
					refreshPage();
					return;
				}
			}
			if (cancelBt.equals(parts)) {
				closeDialog();
				return;
			}
			for (int i = 0; i < cmdBt.length; i++) {
				if (cmdBt[i].equals(parts)) {
					// The command passed to doCommand is the button's label text.
					choiceCommand = cmdBt[i].getLabel();
					closeDialog();
					return;
				}
			}
		}
	}

	private void refreshPage() {
		setTextViewMsg(getSelectItem().getInfo());
		TabbedItem item = getSelectTab();
		String[] cmds = item.getCommand();
		for (int i = 0; i < cmdBt.length; i++) {
			if (i < cmds.length) {
				// Example: with two commands, cmdBt[0] gets cmds[1], cmdBt[1] gets cmds[0] and
				// cmdBt[2] is hidden. The commands therefore read left to right in array order.
				String cmd = cmds[cmds.length - 1 - i];
				cmdBt[i].setVisible(true);
				cmdBt[i].initLabel(cmd, btImg.getWidth() / 2,
						btImg.getHeight() / 2, 40,
						Color.rgb(255, 240, 240), 2, Color.rgb(80, 0, 0), 10);
			} else {
				cmdBt[i].setVisible(false);
			}
		}
	}

	private void refreshButton() {
		int count = tabBt.length;
		// With more than four items, only three slots show tabs and the last slot gives way to the
		// arrows.
		if (tabs.size() > tabBt.length) {
			tabBt[tabBt.length - 1].setVisible(false);
			leftBt.setVisible(true);
			rightBt.setVisible(true);
			count--;
		} else {
			tabBt[tabBt.length - 1].setVisible(true);
			leftBt.setVisible(false);
			rightBt.setVisible(false);
		}

		for (int i = 0; i < count; i++) {
			int idx = tabScroll + i;
			if (idx < tabs.size()) {
				TabbedItem item = tabs.get(idx);
				// Labels are numbered from 1 by absolute position, so with tabScroll 2 the first
				// slot reads "3.<name>".
				tabBt[i].initLabel((idx + 1) + "." + item.getTabName(),
						tabBt[i].getWidth() / 2, tabBt[i].getHeight() / 2, 40,
						Color.rgb(255, 240, 240), 2, Color.rgb(80, 0, 0), 10);
				// A slot is highlighted only when the selected tab falls inside the visible
				// window.
				tabBt[i].setSelect((selectTab - tabScroll) == i);
			} else {
				tabBt[i].setVisible(false);
			}
		}
	}

}
