/*
 * Provides a reward ad that opens an in-app list of other apps and keeps incentive points in
 * private SharedPreferences. showReward starts the nested AppliList activity. When the user
 * launches an installed app from that list, AppliList adds the configured point amount to the same
 * preference key that getIncentivePoint reads, and it marks that package as used. resetAppliList
 * stores the packages the list shows and clears every used flag. The point methods depend on
 * onCreate having set the preference handle and editor first.
 */
package jp.dorrevex.lib.ad.body;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.dorrevex.lib.R;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.ad.Incentive;
import jp.dorrevex.lib.ad.Reward;
import jp.dorrevex.lib.util.Dorrevex;
import jp.dorrevex.lib.util.StringUtil;
import jp.dorrevex.lib.util.SystemUtil;
import jp.dorrevex.lib.util.Translator;
import jp.dorrevex.lib.util.Translator.MsgType;

public class DorrevexReward extends DefaultAd implements Reward, Incentive {

    /**
     * String resource id, translated in showReward, for the unit label shown after the point
     * amount on each list button.
     */
    private final int unitResId;
    /**
     * Points granted for each app launched from the list; passed to AppliList as the "point"
     * intent extra.
     */
    private final int point;

    private SharedPreferences sp;
    private Editor ed;

    /**
     * One preferences file holds both the view list (SP_VIEW) and the point total (SP_POINT),
     * which is how grants made in AppliList reach getIncentivePoint.
     */
    private static final String SPNAME = "Dorrevex_Reward";
    private static final String SP_VIEW = "Dorrevex_Reward_View";
    private static final String SP_POINT = "Dorrevex_Incentive_Point";
    /**
     * Separate preferences file whose keys are package names mapped to a used flag, kept apart so
     * resetAppliList can wipe it with Editor.clear without touching points.
     */
    private static final String SPNAME_USED = "Dorrevex_Reward_Used";

    public DorrevexReward(int unitResId, int point) {
        addLanguageFlg(Reward.class, 3);
        addLanguageFlg(Incentive.class, 3);

        this.unitResId = unitResId;
        this.point = point;
    }

    @Override
    public boolean isReady(Class<?> spaceClass) {
        // Always reports ready, because the list is built locally from stored package names.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // sp and ed are only assigned here, so the point methods below have no preferences to use
        // if called before onCreate.
        sp = getGameActivity().getSharedPreferences(SPNAME, Activity.MODE_PRIVATE);
        ed = sp.edit();
    }

    @Override
    public void showReward() {
        // startActivity is posted to the UI thread so showReward can be called from a game thread.
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getGameActivity(), AppliList.class);
                boolean isJapanese = Translator.JAPANESE.getCode().equals(getLanguage());
                intent.putExtra("isJapanease", isJapanese);
                intent.putExtra("unit", Translator.translate(unitResId));
                intent.putExtra("point", point);
                getGameActivity().startActivity(intent);
            }
        });
    }

    @Override
    public int getIncentivePoint() {
        // Returns 0 until a value has been stored, and again after clearIncentivePoint removes the
        // key.
        return sp.getInt(SP_POINT, 0);
    }

    @Override
    public void clearIncentivePoint() {
        ed.remove(SP_POINT);
        ed.commit();
    }

    @Override
    public void setIncentivePoint(int point) {
        ed.putInt(SP_POINT, point);
        ed.commit();
    }

    @Override
    public void addIncentivePoint(int point) {
        // Negative amounts subtract, and the total is clamped at zero: a total of 5 plus -8 gives
        // -3, which is stored as 0.
        setIncentivePoint(Math.max(getIncentivePoint() + point, 0));
    }

    @Override
    public void refreshIncentive() {
        // 実装しない
    }

    @Override
    public void refreshIncentiveForWait() {
        // 実装しない
    }

    /**
     * リワード表示パッケージを設定します。<br>
     * <br>
     * リワードで表示されるリストを設定します。<br>
     * あわせて、取得済みのアプリの記録をすべて消去します。<br>
     * <br>
     * @param activity
     *            設定を保存するActivity
     * @param packageNames
     *            パッケージ名
     */
    public void resetAppliList(final Activity activity, String... packageNames) {
        // 取得済みフラグを全て消去します。
        SharedPreferences sp = activity.getSharedPreferences(SPNAME_USED, Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Clearing this whole file resets the used flag of every package, so each listed app can
        // grant its points again.
        ed.clear();
        ed.commit();

        // 表示パッケージを設定します。
        String packageStr = StringUtil.join(packageNames, ";");
        // Packages are stored joined with a semicolon, for example a.b and c.d become a.b;c.d, and
        // AppliList splits on the same separator.
        sp = activity.getSharedPreferences(SPNAME, Activity.MODE_PRIVATE);
        ed = sp.edit();
        ed.putString(SP_VIEW, packageStr);
        ed.commit();
    }

    public static class AppliList extends ListActivity {

        /**
         * Used flags per package, read to disable buttons and written when an app is launched from
         * the list.
         */
        private SharedPreferences spUsed;
        Editor edUsed;

        SharedPreferences sp;
        Editor ed;

        private String unit;
        int point;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dorrevex_reward);

            spUsed = getSharedPreferences(SPNAME_USED, MODE_PRIVATE);
            edUsed = spUsed.edit();

            sp = getSharedPreferences(SPNAME, MODE_PRIVATE);
            ed = sp.edit();

            Intent intent = getIntent();
            // Defaults to true when the extra is absent, so Japanese app names are shown unless
            // false was passed.
            boolean isJapanese = intent.getBooleanExtra("isJapanease", true);
            unit = intent.getStringExtra("unit");
            // Defaults to 0 points if the activity is started without the extra.
            point = intent.getIntExtra("point", 0);

            ListAdapter adapter = new ListAdapter(isJapanese);
            {
                // 表示パッケージが未設定ならすべてのOruoallsアプリを追加します。
                if (StringUtil.isNothing(sp.getString(SP_VIEW, ""))) {
                    // Both branches skip the host app's own package, so the list never offers the
                    // running app.
                    for (int i = 0; i < Dorrevex.getAppPackageNames().length; i++) {
                        String packageName = Dorrevex.getAppPackageNames()[i];
                        if (!packageName.equals(getApplicationContext().getPackageName())) {
                            adapter.add(packageName);
                        }
                    }
                    // 設定済みならそのリストのパッケージを追加します。
                } else {
                    String[] packages = StringUtil.split(sp.getString(SP_VIEW, ""), ";");
                    for (int i = 0; i < packages.length; i++) {
                        String packageName = packages[i];
                        if (!packageName.equals(getApplicationContext().getPackageName())) {
                            adapter.add(packageName);
                        }
                    }
                }
            }
            setListAdapter(adapter);

            TextView title = (TextView) findViewById(R.id.reward_list_title);
            title.setText(Translator.getMsg(MsgType.DORREVEX_APP, this));

            TextView footer = (TextView) findViewById(R.id.reward_list_footer);
            footer.setText(Translator.getMsg(MsgType.ONE_DAY_GET, this));
        }

        class ListAdapter extends ArrayAdapter<String> {

            private LayoutInflater mInflater;
            private boolean isJapanese;


            public ListAdapter(boolean isJapanese) {
                // getView inflates its own rows, so the resource passed here is not what builds
                // the displayed rows.
                super(AppliList.this, R.layout.dorrevex_reward_row);

                this.isJapanese = isJapanese;
                mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given, so every view state set below must be
                // set again for the new package.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.dorrevex_reward_row, null);
                }

                final String pkg = getItem(position);

                ImageView icon = (ImageView) convertView.findViewById(R.id.reward_item_icon);
                icon.setImageResource(Dorrevex.getIconResId(pkg));

                TextView title = (TextView) convertView.findViewById(R.id.reward_item_title);
                title.setText(Dorrevex.getAppName(pkg, isJapanese));

                final Button bt = (Button) convertView.findViewById(R.id.reward_item_button);
                // Installed apps get a launch-and-earn button; other apps get an install button.
                if (SystemUtil.isInstallAppli(pkg, AppliList.this)) {

                    String str = Translator.getMsg(MsgType.START_APPLI, AppliList.this) + "\n" + point + unit + Translator.getMsg(MsgType.GET, AppliList.this);
                    bt.setText(str);

                    boolean used = spUsed.getBoolean(pkg, false);
                    // A package already marked used shows a disabled button, so each package
                    // grants points at most once until resetAppliList clears the flags.
                    bt.setEnabled(!used);
                    bt.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Disabling at once stops a second tap from granting the points twice
                            // before the other app opens.
                            bt.setEnabled(false);

                            // This is read-then-write on the key DorrevexReward uses. Both commits
                            // finish before the other app is opened, so the points and the used
                            // flag are saved before this activity leaves the foreground.
                            ed.putInt(SP_POINT, sp.getInt(SP_POINT, 0) + point);
                            ed.commit();

                            edUsed.putBoolean(pkg, true);
                            edUsed.commit();

                            // Launches the package through the main class that
                            // Dorrevex.getMainClass returns for it.
                            SystemUtil.openApp(pkg, Dorrevex.getMainClass(pkg), AppliList.this);
                        }

                    });
                } else {
                    bt.setText(Translator.getMsg(MsgType.INSTALL, AppliList.this));
                    // A reused row may hold a button disabled for a used app.
                    bt.setEnabled(true);
                    bt.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only opens the store page; no points are granted here, they come
                            // from a later launch once the app is installed.
                            SystemUtil.openGooglePlayMarket(pkg, AppliList.this);
                        }

                    });
                }

                return convertView;
            }
        }

    }

}
