// Stand-in for the GameFeat SDK's popup listener
// (jp.basicinc.gamefeat.android.sdk.view.listener.GameFeatPopupListener).
package jp.basicinc.gamefeat.android.sdk.view.listener;

public interface GameFeatPopupListener
{
    void onViewSuccess();

    void onViewError();

    void onDismiss();

    void onClickFinished();

    void onClickClosed();
}
