/*
 * Shows a money report with income rows and their sum, expense rows and their sum, and an overall
 * total. onDialogCreate builds these once from an int array passed as PARAM_VALUE_LIST, and
 * onPaint draws them in fixed columns. The OK button and the back key both close the dialog.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.Color;

import java.util.HashMap;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.ArrayUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;

public class ReportDialog extends ZooDialog {

    public static final String PARAM_TITLE = "title";
    public static final String PARAM_VALUE_LIST = "valueList";

    private static final int WINDOW_Y = 300;

    private String title;
    private int[] valueList;
    private Button ok;
    private Image btImg;
    private Image btPressImg;

    private String[] labels;
    private String[] valueStr;
    private String lbIn;
    private String lbOut;

    public ReportDialog(Game game) {
        super(game, R.drawable.window_report, WINDOW_Y);
    }

    @Override
    public void onDialogCreate(final HashMap<String, Object> nextParam) {
        if (nextParam != null) {
            if (nextParam.get(PARAM_TITLE) != null) title = (String) nextParam.get(PARAM_TITLE);
            // valueList must be given with at least seven entries; a null or shorter array makes
            // the indexing below throw.
            if (nextParam.get(PARAM_VALUE_LIST) != null)
                valueList = (int[]) nextParam.get(PARAM_VALUE_LIST);

        }

        //OKボタンの生成
        btImg = createImage(R.drawable.button1);
        btPressImg = createImage(R.drawable.button2);
        ok = new Button(btImg);
        ok.initLabel(Translator.translate(R.string.label_ok), btImg.getWidth() / 2, btImg.getHeight() / 2,
                40, Color.rgb(255, 240, 240), 2, Color.rgb(80, 0, 0), 10);
        ok.initPress(btPressImg, 0, 10, Color.rgb(255, 240, 240), Color.rgb(80, 0, 0));
        ok.setLocation((getWidth() - btImg.getWidth()) / 2, getWindowHeight() + WINDOW_Y + 20);
        ok.setPartsListener(this);
        addParts(ok);

        lbIn = Translator.translate(R.string.label_in_money);
        lbOut = Translator.translate(R.string.label_out_money);
        // Ten labels in the order of valueStr: three income items and their sum, four expense
        // items and their sum, then the total. The other and sum labels appear once in each
        // section.
        labels =
                new String[]{Translator.translate(R.string.label_charge),
                        Translator.translate(R.string.label_shop_sell),
                        Translator.translate(R.string.label_other),
                        Translator.translate(R.string.label_sum),
                        Translator.translate(R.string.label_put_price),
                        Translator.translate(R.string.label_cost),
                        Translator.translate(R.string.label_study_price),
                        Translator.translate(R.string.label_other),
                        Translator.translate(R.string.label_sum),
                        Translator.translate(R.string.label_total)};
        valueStr = new String[labels.length];

        // With valueList {100,50,10,20,30,40,5}, indexes 0 to 2 fill rows 0 to 2 and add up to 160
        // in row 3. Indexes 3 to 6 fill rows 4 to 7 and add up to 95 in row 8.
        valueStr[0] = String.valueOf(valueList[0]);
        valueStr[1] = String.valueOf(valueList[1]);
        valueStr[2] = String.valueOf(valueList[2]);
        valueStr[3] = String.valueOf(valueList[0] + valueList[1] + valueList[2]);
        valueStr[4] = String.valueOf(valueList[3]);
        valueStr[5] = String.valueOf(valueList[4]);
        valueStr[6] = String.valueOf(valueList[5]);
        valueStr[7] = String.valueOf(valueList[6]);
        valueStr[8] = String.valueOf(valueList[3] + valueList[4] + valueList[5] + valueList[6]);
        // The total comes from ArrayUtil.sumInt over the whole array, not from the two subtotals
        // above.
        valueStr[9] = String.valueOf(ArrayUtil.sumInt(valueList));
    }

    @Override
    public void onDialogLoop() {
    }

    @Override
    public boolean onBackPressed() {
        closeDialog();
        return true;
    }

    @Override
    public void buttonClicked(final Parts parts, final int x, final int y, final boolean longTouch) {
        playBtSe();
        if (ok.equals(parts)) {
            closeDialog();
        }
    }

    @Override
    public void onPaint(final Graphics g) {
        g.setColor(Const.TITLE_COLOR);
        g.setFont(40, 2);
        // The title is centred in a 672 by 64 box at offset (36,52) inside the window.
        g.drawString(title, getWindowX() + 36 + 672 / 2, getWindowY() + 52 + 64 / 2, Graphics.CENTER);

        {
            // Section headings are centred at windowX+130, the income heading at windowY+266 and
            // the expense heading at windowY+536.
            int x = getWindowX() + 36 + 188 / 2;
            g.drawStringAutoSize(lbIn, x, getWindowY() + 148 + 236 / 2,
                    40, 360 / 2, Graphics.CENTER);
            g.drawStringAutoSize(lbOut, x, getWindowY() + 388 + 296 / 2,
                    40, 360 / 2, Graphics.CENTER);
        }
        g.setColor(Const.TEXT_COLOR);
        for (int i = 0; i < labels.length; i++) {

            {
                int x = getWindowX() + 228 + 188 / 2;
                // Row centres are 60 pixels apart starting at windowY+176, so row 3 (income sum)
                // is at windowY+356 and row 9 (total) at windowY+716.
                int y = getWindowY() + 148 + 56 / 2 + 60 * i;
                g.drawStringAutoSize(labels[i], x, y, 40, 360 / 2, Graphics.CENTER);
            }
            {
                // Labels are centred at windowX+322, while values are anchored with Graphics.RIGHT
                // at windowX+698 so the numbers line up on their right edge.
                int x = getWindowX() + 488 + 420 / 2;
                int y = getWindowY() + 148 + 56 / 2 + 60 * i;
                g.drawStringAutoSize(valueStr[i], x, y, 40, 420 / 2, Graphics.RIGHT | Graphics.VERTICAL_CENTER);
            }
        }
    }
}
