// Stand-in for the Asta SDK's wall loader (jp.maru.mrd.wall.mediation.WallMediationLoader):
// nothing to load; the wall is the stand-in activity MrdAstaWallActivity.
package jp.maru.mrd.wall.mediation;

import android.app.Activity;

public class WallMediationLoader
{
    public WallMediationLoader(String mediaCode) {
    }

    public void startLoading(Activity activity) {
    }
}
