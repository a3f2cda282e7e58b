/*
 * Plots three series over a fixed chart box inside the window. The caller passes, through
 * nextParam, a title, a required int[][] value list with one row per step (columns money, popular,
 * point), and an optional unit label and start number. onDialogCreate computes each series'
 * minimum and maximum for the range labels, then precomputes pixel points that stretch each series
 * to the full chart height. onPaint draws the lines and dots of each series, plus axis ticks
 * numbered from unitStart when a unit label is set.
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

public class GraphDialog extends ZooDialog{
	private static final int WINDOW_Y = 300;
	private Button ok;
	private Image okPressImg,okImg;
	private String title,lbMoney,lbPopular,lbPoint,unitLabel;
	private String[] valueStr;
	private int[][] valueList;
	/**
	 * Indexed [series][step] and holding {x, y} relative to the window, precomputed so onPaint
	 * only adds the window offset.
	 */
	private int[][][] pointLoc;
	private int unitStart;
	
	
	/**
	 * One colour for each series, in the same order as the labels.
	 */
	private static final int[] COLOR = new int[]{
		Color.rgb(70, 215, 50),
		Color.rgb(30, 110, 255),
		Color.rgb(255, 30, 50)
	};
	
	/**
	 * Chart box inside the window: left 52, top 153, width 640, height 335.
	 */
	private static final int G_X = 52,G_Y = 153,G_W = 640,G_H = 335;
	
	public static final String PARAM_TITLE = "title",
	PARAM_VALUE_LIST = "valueList"
	,PARAM_UNIT_LABEL = "unitLabel",PARAM_UNIT_START = "unitStart";

	public GraphDialog(Game game) {
		super(game, R.drawable.window_graph, WINDOW_Y);
	}

	@Override
	public void onDialogCreate(HashMap<String, Object> nextParam) {
		if(nextParam != null){
			if(nextParam.get(PARAM_TITLE) != null){
				title = (String)nextParam.get(PARAM_TITLE);
			}
			if(nextParam.get(PARAM_VALUE_LIST) != null){
				valueList = (int[][])nextParam.get(PARAM_VALUE_LIST);
			}
			if(nextParam.get(PARAM_UNIT_LABEL) != null){
				unitLabel = (String)nextParam.get(PARAM_UNIT_LABEL);
			}
			if(nextParam.get(PARAM_UNIT_START) != null){
				unitStart = (Integer)nextParam.get(PARAM_UNIT_START);
			}
		}
		
		okImg = createImage(R.drawable.button1);
		okPressImg = createImage(R.drawable.button2);
		
		ok = new Button(okImg);
		ok.initLabel(Translator.translate(R.string.label_ok), okImg.getWidth()/2, okImg.getHeight()/2, 40f, Color.rgb(255, 240, 240),
				2f,Color.rgb(80, 0, 0), 10);
		ok.initPress(okPressImg,0,10, Color.rgb(255, 240, 240),
				Color.rgb(80, 0, 0));
		ok.setLocation((getWidth()-okImg.getWidth())/2, getWindowHeight()+WINDOW_Y+20);
		ok.setPartsListener(this);
		addParts(ok);
		
		lbMoney = Translator.translate(R.string.label_sisan);
		lbPopular = Translator.translate(R.string.label_popular);
		lbPoint = Translator.translate(R.string.label_point);
		
		// Three series, in label order: money, popular, point.
		valueStr = new String[3];
		int[] min = new int[valueStr.length];
		int[] max = new int[valueStr.length];
		for(int i = 0; i < valueStr.length; i++){
			min[i] = ArrayUtil.min(valueList, i);
			max[i] = ArrayUtil.max(valueList,i);
			// The range label is the minimum and maximum joined by a full-width tilde.
			valueStr[i] = min[i] + " \uff5e " + max[i];
		}
		
		pointLoc = new int[3][valueList.length][2];
		
		for(int i = 0; i < pointLoc.length; i++){
			for(int j = 0; j < pointLoc[i].length; j++){
				// Steps are spread evenly across G_W, so with 5 rows step j sits at 52 + 160*j;
				// this needs at least two rows, since the divisor is length-1.
				pointLoc[i][j][0] = G_W*j/(pointLoc[i].length-1)+G_X;
				// A flat series, where max equals min, is drawn along the bottom edge, which
				// avoids dividing by zero.
				if(max[i] - min[i] == 0 ){
					pointLoc[i][j][1] = G_Y+G_H;
				}else{
					// Y is inverted, so the minimum lands at the bottom (488) and the maximum at
					// the top (153); with min 0, max 100 and value 50, y = 488 - 16750/100 = 321.
					pointLoc[i][j][1] = G_Y+G_H-(valueList[j][i]-min[i])*G_H/(max[i]-min[i]);
				}
			}
		}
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
	public void buttonClicked(Parts parts, int x, int y,
			boolean isReapeat) {
		playBtSe();
		
		if(ok.equals(parts)){
			closeDialog();
		}
	}
	
	@Override
	public void onPaint(Graphics g) {
		g.setColor(Const.TITLE_COLOR);
		g.setFont(40f,2f);
		g.drawString(title, getWindowX()+45+327, getWindowY()+52+32, Graphics.CENTER);
		
		g.setColor(Const.TEXT_COLOR);
		g.drawString(lbMoney,getWindowX()+103+95, getWindowY()+582+28, Graphics.CENTER);
		g.drawString(lbPopular,getWindowX()+103+95, getWindowY()+654+28, Graphics.CENTER);
		g.drawString(lbPoint,getWindowX()+103+95, getWindowY()+727+28, Graphics.CENTER);
		
		g.drawStringAutoSize(valueStr[0], getWindowX()+705-15, getWindowY()+582+28, 40, 330,Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		g.drawStringAutoSize(valueStr[1], getWindowX()+705-15, getWindowY()+654+28, 40, 385,Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		g.drawStringAutoSize(valueStr[2], getWindowX()+705-15, getWindowY()+727+28, 40, 385,Graphics.RIGHT | Graphics.VERTICAL_CENTER);
		
		for(int i = 0; i < pointLoc.length; i++){
			g.setColor(COLOR[i]);
			
			for(int j = 0; j < pointLoc[i].length-1; j++){
				// Series i is shifted 2i px right and 2i px up, so equal values in different
				// series don't hide each other.
				int startX = getWindowX()+pointLoc[i][j][0]+i*2;
				int startY = getWindowY()+pointLoc[i][j][1]-i*2;
				int endX = getWindowX()+pointLoc[i][j+1][0]+i*2;
				int endY = getWindowY()+pointLoc[i][j+1][1]-i*2;
				g.drawLine(startX,startY,endX,endY,5f);
				
			}
			
			for(int j = 0; j < pointLoc[i].length; j++){
				int cx = getWindowX()+pointLoc[i][j][0]+i*2;
				int cy = getWindowY()+pointLoc[i][j][1]-i*2;
				
				g.fillCircle(cx, cy, 5);
			}
			
		}
		
		if(unitLabel != null){
			g.setColor(Const.TEXT_COLOR);
			g.setFont(20f,1f);
			g.drawString(unitLabel,getWindowX()+G_X+G_W, getWindowY()+G_Y+G_H+82, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawLine(getWindowX()+pointLoc[0][0][0], getWindowY()+G_Y+G_H+22, getWindowX()+pointLoc[0][pointLoc[0].length-1][0], getWindowY()+G_Y+G_H+22, 3f);
			for(int i = 0; i < pointLoc[0].length; i++){
				int x = getWindowX()+pointLoc[0][i][0];
				g.drawLine(x, getWindowY()+G_Y+G_H+12, x, getWindowY()+G_Y+G_H+32, 3f);
				g.setFont(20f,1f);
				g.drawString(String.valueOf(unitStart+i),x, getWindowY()+G_Y+G_H+42, Graphics.HORIZONTAL_CENTER | Graphics.TOP);
			}
		}
		
	}

}
