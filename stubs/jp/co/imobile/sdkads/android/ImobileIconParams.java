// Stand-in for the i-mobile SDK's icon settings (jp.co.imobile.sdkads.android.ImobileIconParams).
package jp.co.imobile.sdkads.android;

public class ImobileIconParams
{
    int iconNumber = 1;
    int iconSize = 75;
    int titleFontSize = 10;
    String titleFontColor = "#000000";
    boolean titleEnable = true;

    public void setIconNumber(int number) {
        iconNumber = number;
    }

    public void setIconSize(int dp) {
        iconSize = dp;
    }

    public void setIconTitleFontSize(int size) {
        titleFontSize = size;
    }

    public void setIconTitleFontColor(String color) {
        titleFontColor = color;
    }

    public void setIconTitleShadowEnable(boolean enable) {
        // the stand-in draws no shadow
    }

    public void setIconTitleEnable(boolean enable) {
        titleEnable = enable;
    }
}
