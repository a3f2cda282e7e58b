// Stand-in for the i-mobile SDK's failure reason (jp.co.imobile.sdkads.android.FailNotificationReason);
// the stand-in never fails, so none is made.
package jp.co.imobile.sdkads.android;

public class FailNotificationReason
{
}
