/*
 * Shows a revision line that cycles on each tap between the app name with its version and the
 * build date and time. setup picks the app name by hardware category, reads the package version,
 * and parses the build time resource. It collects one or two strings and shows the first. A click
 * listener is attached only when there are two strings; each click moves to the next entry and
 * wraps back to the start.
 */
package jp.co.bratavia.bu01a.view.maintenance;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.appmode.AppMode;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.lib.widget.textview.TextView;

/**
 * システム情報描画ビューを表すクラスです。
 *
 */
public class SystemInfoView extends StateContentView implements View.OnClickListener {
    /** リビジョン文字列配列 */
    private String[] _revisionTextArray;
    /** リビジョン文字列配列インデックス */
    private int _revisionTextIndex;
    /** リビジョンテキストビュー */
    private TextView _revisionTextView;

    /**
     * {@code SystemInfoView} オブジェクトを生成します。
     * @param context コンテキスト
     */
    public SystemInfoView(Context context) {
        super(context);
    }

    /**
     * {@code SystemInfoView} オブジェクトを生成します。
     * @param context コンテキスト
     * @param attrs タグで記述された属性
     */
    public SystemInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@code SystemInfoView} オブジェクトを生成します。
     * @param context コンテキスト
     * @param attrs タグで記述された属性
     * @param defStyle スタイル
     */
    public SystemInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SystemInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _revisionTextView = (TextView) findViewById(R.id.revision);
    }

    @Override
    public void setup(HardwareInfo hardwareInfo) {
        List<String> revisionTextList = new ArrayList<>(2);
        Context context = getContext();
        AppMode appMode = AppMode.getCurrentAppMode();
        String appName = "";
        // −1 marks "no name chosen". Any category other than 0 or 1 leaves appName as the empty
        // string.
        int systemAppNameId = -1;
        // ハードウェアカテゴリに応じたアプリ名を選ぶ
        switch (hardwareInfo.getCategory()) {

        case 0:
            systemAppNameId = appMode.getAppNameId();
            break;

        case 1:
            systemAppNameId = appMode.getSuperAppNameId();
            break;
        }
        if (systemAppNameId >= 0)
            appName = getResources().getString(systemAppNameId);

        String version = "";
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            // If the package lookup fails, packageInfo stays null and the version is shown as the
            // empty string.
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException noe) {
        }
        if (packageInfo != null)
            version = packageInfo.versionName;
        revisionTextList.add(context.getResources().getString(R.string.maintenanceSystemInfo, appName, version));
        try {
            // The buildTime string is read as epoch milliseconds. Any failure, such as text that
            // is not a number, skips the second entry, leaving only the name and version.
            Date d = new Date(Long.parseLong(getResources().
                    getString(R.string.buildTime)));
            // Short date and time styles follow the device locale, and the two parts go on
            // separate lines.
            java.text.DateFormat shortDateFormat =
                    DateFormat.getDateInstance(DateFormat.SHORT);
            java.text.DateFormat shortTimeFormat =
                    DateFormat.getTimeInstance(DateFormat.SHORT);
            revisionTextList.add(shortDateFormat.format(d) + "\n" +
                    shortTimeFormat.format(d));
        } catch (Exception e) {
            // 問題が生じた場合はビルドタイムを表示せずに無視する。
        }
        _revisionTextArray = revisionTextList.toArray(new String[revisionTextList.size()]);
        // Starting at −1 makes the call below show index 0.
        _revisionTextIndex = -1;
        setIncrementedRevisionText();
        // With a single entry no listener is attached, so tapping the line does nothing.
        if (_revisionTextArray.length > 1)
            _revisionTextView.setOnClickListener(this);
    }

    /**
     * Moves to the next entry and wraps. With two entries the index goes −1, 0, 1, 0 and so on
     * across setup and each click.
     */
    private void setIncrementedRevisionText() {
        int length = _revisionTextArray.length;
        if (length < 0)
            return;
        _revisionTextIndex++;
        if (_revisionTextIndex >= length)
            _revisionTextIndex = 0;
        _revisionTextView.setText(_revisionTextArray[_revisionTextIndex]);
    }

    @Override
    public void onClick(View view) {
        setIncrementedRevisionText();
    }
}
