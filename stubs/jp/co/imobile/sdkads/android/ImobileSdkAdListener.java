// Stand-in for the i-mobile SDK's listener (jp.co.imobile.sdkads.android.ImobileSdkAdListener):
// a class with empty callbacks that users override. onAdCliclkCompleted is the SDK's spelling.
package jp.co.imobile.sdkads.android;

public class ImobileSdkAdListener
{
    public void onAdReadyCompleted() {
    }

    public void onAdShowCompleted() {
    }

    public void onAdCliclkCompleted() {
    }

    public void onAdCloseCompleted() {
    }

    public void onFailed(FailNotificationReason reason) {
    }
}
