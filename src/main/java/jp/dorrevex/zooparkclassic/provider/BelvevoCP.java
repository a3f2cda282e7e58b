package jp.dorrevex.zooparkclassic.provider;

import jp.co.belvevo.rewardsdk.android.provider.BelvevoUUIDContentProvider;

/**
 * Belvevo SDK専用UUID取得用ContentProvider
 *
 */
public class BelvevoCP extends BelvevoUUIDContentProvider {

}
