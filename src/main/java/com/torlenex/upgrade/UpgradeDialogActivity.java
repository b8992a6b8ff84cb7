/*
 * Shows an upgrade prompt built from the info held in UpgradeState. refresh() fills in the version
 * and notes, picks which buttons to show from the status, and wires their clicks. The update
 * button starts a download through UpgradeGate, tracks the percentage in a progress bar and calls
 * installApk when it completes; the install button calls installApk directly. Close, ignore and
 * back press all go through handleChoice, which records either an ignored version or a reminded
 * flag in UpgradeState before the activity finishes.
 */
package com.torlenex.upgrade;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 升级对话框
 */
public class UpgradeDialogActivity extends Activity
{
    private View closeButton;
    private TextView versionText;
    private TextView contentText;
    private TextView updateButton;
    private TextView installButton;
    private TextView ignoreButton;
    private View progressView;
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The view lookups below must follow setContentView, and refresh() needs every one of them
        // set before it runs.
        setContentView(R.layout.upgrade_activity_upgrade);
        closeButton = findViewById(R.id.close);
        versionText = findViewById(R.id.updateVersion);
        contentText = findViewById(R.id.updateContent);
        updateButton = findViewById(R.id.updateBtn);
        installButton = findViewById(R.id.installBtn);
        ignoreButton = findViewById(R.id.ignoreBtn);
        progressView = findViewById(R.id.updatePgressView);
        progressBar = findViewById(R.id.updateProgess);
        progressText = findViewById(R.id.updateTxtProgress);
        refresh();
        // Storage permissions are requested at runtime from Android 6.0 on with request code 1;
        // this class has no result handler, so the dialog carries on whatever the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1
            );
        }
        // In free-traffic mode showActionButton shows the install button in place of the update
        // button, so it gets a label saying the install uses no mobile data.
        if (UpgradeGate.isFreeTraffic())
            installButton.setText("免流量安装");
    }

    /**
     * Shows exactly one of the two action buttons, chosen by UpgradeGate.isFreeTraffic().
     */
    private void showActionButton()
    {
        if (UpgradeGate.isFreeTraffic())
            installButton.setVisibility(View.VISIBLE);
        else
            updateButton.setVisibility(View.VISIBLE);
    }

    public void refresh()
    {
        // The info is read again on each call; if getUpgradeInfo returns null, the first field
        // access throws.
        final UpgradeInfo upgradeInfo = UpgradeState.getUpgradeInfo();
        versionText.setText("V" + upgradeInfo.version);
        contentText.setText(upgradeInfo.content);
        switch (upgradeInfo.status)
        {
            // Only the force status offers an ignore button, and only this path calls handleChoice
            // with ignore set to true.
            case UpgradeInfo.STATE_FORCE:
                ignoreButton.setVisibility(View.VISIBLE);
                ignoreButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        handleChoice(upgradeInfo, true);
                        finish();
                    }
                });
                showActionButton();
                break;
            // Install status shows only the install button, whatever the traffic mode.
            case UpgradeInfo.STATE_INSTALL:
                installButton.setVisibility(View.VISIBLE);
                break;
            case UpgradeInfo.STATE_NORMAL:
                showActionButton();
                break;
            // The none status hides the close button, and onBackPressed also refuses to close for
            // it, so update or install is the only way forward.
            case UpgradeInfo.STATE_NONE:
                closeButton.setVisibility(View.GONE);
                showActionButton();
                break;
            // Unknown status values leave every button at its layout default.
            default:
                break;
        }
        // Listeners are set for every status, although they only matter for buttons that are
        // visible.
        updateButton.setOnClickListener(v -> {
            updateButton.setVisibility(View.GONE);
            ignoreButton.setVisibility(View.GONE);
            installButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressText.setText("0%");
            // onError restores the original label from resources when a download fails.
            updateButton.setText("下载中");
            UpgradeGate.startDownload(new UpgradeGate.DownloadListener()
            {

                @Override
                public void onProgress(int percent, long speed)
                {
                    // These view updates must run on the main thread, because Android views may
                    // only be changed there.
                    progressBar.setProgress(percent);
                    progressText.setText(percent + "%");
                }

                @Override
                public void onComplete()
                {
                    progressView.setVisibility(View.GONE);
                    updateButton.setVisibility(View.GONE);
                    // Installation starts on its own once the download finishes, and then the
                    // action button is shown again so the user can repeat the step.
                    UpgradeGate.installApk();
                    showActionButton();
                }

                @Override
                public void onError()
                {
                    // On failure the action button comes back so the user can try again.
                    progressView.setVisibility(View.GONE);
                    updateButton.setText(R.string.upgrade_update);
                    showActionButton();
                }
            });
        });
        // Calls installApk directly, with no download step before it.
        installButton.setOnClickListener(v -> UpgradeGate.installApk());
        closeButton.setOnClickListener(v -> {
            // Closing counts as reminded and never as ignoring the version.
            handleChoice(upgradeInfo, false);
            finish();
        });
    }

    /**
     * 处理用户的选择：忽略该版本或标记为已处理
     */
    private void handleChoice(UpgradeInfo info, boolean ignore)
    {
        // Example: a force-status info with ignore true stores its version as ignored; the close
        // button, back press and every other status set reminded to true instead.
        if (info.status == UpgradeInfo.STATE_FORCE && ignore)
            UpgradeState.setIgnoredVersion(info.version);
        else
            UpgradeState.setReminded(true);
    }

    @Override
    public void onBackPressed()
    {
        final UpgradeInfo upgradeInfo = UpgradeState.getUpgradeInfo();
        // For the none status the back press is swallowed: super.onBackPressed is not called, so
        // the dialog stays open.
        if (upgradeInfo.status != UpgradeInfo.STATE_NONE)
        {
            handleChoice(upgradeInfo, false);
            finish();
        }
    }

    /**
     * 屏蔽动画
     */
    @Override
    public void finish()
    {
        super.finish();
        // Passing 0 for both animations turns off the closing transition; the call must come right
        // after super.finish().
        overridePendingTransition(0, 0);
    }
}
