/*
 * Dialog that lets the player pick a charge from 0 to 6000 in steps of 100. The value can be set
 * with a draggable slider or with left and right arrows that repeat while held. The starting value
 * comes from the "charge" parameter, and the listener gets the new value only after the dialog
 * closes through OK. After each change, resetSliderLoc keeps the slider position in step with the
 * charge.
 */
package jp.dorrevex.zooparkclassic.dialog;

import android.graphics.Color;

import java.util.HashMap;

import jp.dorrevex.lib.graphics.Graphics;
import jp.dorrevex.lib.graphics.Image;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.view.parts.Button;
import jp.dorrevex.lib.view.parts.Parts;
import jp.dorrevex.zooparkclassic.Const;
import jp.dorrevex.zooparkclassic.Game;
import jp.dorrevex.zooparkclassic.R;

public class ChargeDialog extends ZooDialog {

    public interface ChargeDialogListener {
        void changeCharge(int charge);
    }

    /**
     * Params key for the starting charge, read as an Integer; without it charge keeps its current
     * value, which is 0 on a new dialog.
     */
    public static final String PARAMS_CHARGE = "charge";

    private static final int MIN_CHARGE = 0;
    private static final int MAX_CHARGE = 6000;

    /**
     * Vertical offset of the window; the title, bar, slider and buttons are placed relative to it.
     */
    private static final int WINDOW_Y = 500;
    private static final int SCROLLBAR_Y = 350;

    private Image scrollBarImg;

    private Image sliderImg;
    private Image leftImg;
    private Image leftPressImg;
    private Image rightImg;
    private Image rightPressImg;
    private Image btImg;
    private Image btPressImg;
    private Image moneyImg;

    private Button slider;
    private Button left;
    private Button right;
    private Button ok;
    private Button back;

    private ChargeDialogListener listener;
    private int charge;
    private String title;
    private int barX;
    private int sliderX;
    private int sliderW;
    private boolean isDrag;
    /**
     * Frames the current arrow press has lasted; 0 means no arrow is held.
     */
    private int pressTime;
    /**
     * Read in closeComplete to decide whether the listener hears the result.
     */
    private boolean isOk;

    public ChargeDialog(Game game) {
        super(game, R.drawable.window_msg, WINDOW_Y);
    }

    @Override
    public void onDialogCreate(HashMap<String, Object> params) {
        if (params != null && params.get(PARAMS_CHARGE) != null) {
            charge = (Integer) params.get(PARAMS_CHARGE);
        }

        title = Translator.translate(R.string.label_charge);

        scrollBarImg = createImage(R.drawable.scroll_bar);
        sliderImg = createImage(R.drawable.slider);
        leftImg = createImage(R.drawable.arrow_left);
        leftPressImg = createImage(R.drawable.arrow_left_press);
        rightImg = createImage(R.drawable.arrow_right);
        rightPressImg = createImage(R.drawable.arrow_right_press);
        btImg = createImage(R.drawable.button1);
        btPressImg = createImage(R.drawable.button2);
        moneyImg = createImage(R.drawable.money_frame);

        // The slider track is 20 pixels narrower than the bar image and centred, so charge 0 and
        // 6000 sit 10 pixels inside each end.
        barX = (getWidth() - scrollBarImg.getWidth()) / 2;
        sliderW = scrollBarImg.getWidth() - 20;
        sliderX = (getWidth() - sliderW) / 2;

        ok = new Button(btImg);
        ok.initLabel(Translator.translate(R.string.label_commit),
                btImg.getWidth() / 2,
                btImg.getHeight() / 2,
                40.0F,
                Color.rgb(255, 240, 240),
                2.0F,
                Color.rgb(80, 0, 0),
                10.0F);
        ok.initPress(btPressImg,
                0, 10,
                Color.rgb(255, 240, 240),
                Color.rgb(80, 0, 0));
        // OK and cancel sit side by side, 20 pixels apart around the centre, just below the
        // window.
        ok.setLocation((getWidth() / 2) - 10 - btImg.getWidth(),
                WINDOW_Y + getWindowHeight() + 20);
        ok.setPartsListener(this);
        addParts(ok);
        
        back = new Button(btImg);
        back.initLabel(Translator.translate(R.string.label_cancel),
                btImg.getWidth() / 2,
                btImg.getHeight() / 2,
                40.0F,
                Color.rgb(255, 240, 240),
                2.0F,
                Color.rgb(80, 0, 0),
                10.0F);
        back.initPress(btPressImg,
                0, 10,
                Color.rgb(255, 240, 240),
                Color.rgb(80, 0, 0));
        back.setLocation((getWidth() / 2) + 10,
                WINDOW_Y + getWindowHeight() + 20);
        back.setPartsListener(this);
        addParts(back);

        slider = new Button(sliderImg);
        slider.setPartsListener(this);
        resetSliderLoc();
        addParts(slider);

        left = new Button(leftImg);
        left.initPress(leftPressImg);
        // The arrows sit 20 pixels outside each end of the bar, vertically centred on it.
        left.setLocation((getWidth() - scrollBarImg.getWidth()) / 2 - leftImg.getWidth() - 20,
                SCROLLBAR_Y + WINDOW_Y - (leftImg.getHeight() / 2));
        left.setPartsListener(this);
        addParts(left);

        right = new Button(rightImg);
        right.initPress(rightPressImg);
        right.setLocation((getWidth() + scrollBarImg.getWidth()) / 2 + 20,
                SCROLLBAR_Y + WINDOW_Y - (rightImg.getHeight() / 2));
        right.setPartsListener(this);
        addParts(right);
    }

    public void setListener(ChargeDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Runs once the close finishes; only OK reports the charge, so cancel and the back key discard
     * it.
     */
    @Override
    public void closeComplete() {
        if (isOk && listener != null) {
            listener.changeCharge(charge);
        }
    }

    @Override
    public boolean onBackPressed() {
        isOk = false;
        closeDialog();
        return true;
    }

    @Override
    public void buttonPressed(Parts parts, int x, int y) {
        // Pressing the slider starts a drag, while an arrow press steps the value by 100 at once
        // and starts the repeat counter.
        if (slider.equals(parts)) {
            isDrag = true;
        }
        if (left.equals(parts)) {
            charge = Math.max(charge - 100, MIN_CHARGE);
            resetSliderLoc();
            pressTime = 1;
        }
        else if (right.equals(parts)) {
            charge = Math.min(charge + 100, MAX_CHARGE);
            resetSliderLoc();
            pressTime = 1;
        }
    }

    @Override
    public void buttonMoved(Parts parts, int x, int y) {
        if (isDrag) {
            // Maps touch x on the track to a charge and rounds it to the nearest 100; with sliderW
            // 500, x 260 past sliderX gives 3120, which rounds to 3100.
            int loc = x - sliderX;
            charge = loc * MAX_CHARGE / sliderW;
            charge = (charge + 50) / 100 * 100;
            if (charge < MIN_CHARGE) {
                charge = MIN_CHARGE;
            }
            if (charge > MAX_CHARGE) {
                charge = MAX_CHARGE;
            }
            resetSliderLoc();
        }
    }

    @Override
    public void buttonReleased(Parts parts, int x, int y, boolean isLongPress) {
        // Any release ends both dragging and arrow repeat.
        isDrag = false;
        pressTime = 0;
    }

    @Override
    public void buttonLongPressed(Parts parts, int x, int y) {
    }

    @Override
    public void buttonClicked(Parts parts, int x, int y, boolean isLongPress) {
        playBtSe();
        if (ok.equals(parts)) {
            isOk = true;
            closeDialog();
        }
        else if (back.equals(parts)) {
            isOk = false;
            closeDialog();
        }
    }

    @Override
    public void buttonCanceled(Parts parts, int x, int y) {
        isDrag = false;
        pressTime = 0;
    }

    @Override
    public void onDialogLoop() {
        // Once an arrow has been held past KEY_REPEAT_FRAMES, the counter stays at that limit, so
        // each later frame steps by 100; holding both arrows changes nothing.
        if (pressTime > 0) {
            if (++pressTime > Const.KEY_REPEAT_FRAMES) {
                pressTime = Const.KEY_REPEAT_FRAMES;
                if (left.isPress() && !right.isPress()) {
                    charge = Math.max(charge - 100, MIN_CHARGE);
                    resetSliderLoc();
                }
                if (right.isPress() && !left.isPress()) {
                    charge = Math.min(charge + 100, MAX_CHARGE);
                    resetSliderLoc();
                }
            }
        }
    }

    @Override
    public void onPaint(Graphics g) {
        g.setFont(40.0F, 2.0F);

        g.setColor(Const.TITLE_COLOR);
        g.drawString(title, getWidth() / 2, WINDOW_Y + 100, Graphics.CENTER);

        g.setColor(Const.TEXT_COLOR);
        // The money frame starts 400 pixels left of the window's right edge, and the value is
        // right-aligned 20 pixels inside the frame.
        int frameX = getWindowX() + getWindowWidth() - 400;
        g.drawImage(moneyImg, frameX, WINDOW_Y
                + 225 - (moneyImg.getHeight() / 2));
        g.drawString(String.valueOf(charge),
                frameX + moneyImg.getWidth() - 20, WINDOW_Y + 225, Graphics.RIGHT | Graphics.VERTICAL_CENTER);

        g.drawImage(scrollBarImg, barX,
                WINDOW_Y + SCROLLBAR_Y - scrollBarImg.getHeight() / 2);

    }

    private void resetSliderLoc() {
        // Centres the slider image on the track point for the current charge; charge 3000 lands at
        // the midpoint of the track.
        slider.setLocation(sliderX + ((sliderW * charge) / MAX_CHARGE) - (sliderImg.getWidth() / 2),
                WINDOW_Y + SCROLLBAR_Y - (sliderImg.getHeight() / 2));
    }

}
